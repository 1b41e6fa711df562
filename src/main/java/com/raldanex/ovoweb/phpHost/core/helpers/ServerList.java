package com.raldanex.ovoweb.phpHost.core.helpers;

import com.raldanex.ovoweb.phpHost.model.PackageItem;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The IPv4 addresses of this device's network interfaces that are up, the choices for the servers'
 * address. Read on first use and again on refresh().
 */
@Singleton
public class ServerList {
	private List<PackageItem> items = null;

	@Inject
	public ServerList() {
	}

	/**
	 * Reads the interfaces again.
	 * @return true when the list changed since an earlier read, so the servers should start on it
	 */
	public synchronized boolean refresh() {
		List<PackageItem> previous = items;
		items = read();

		return previous != null && !addresses(previous).equals(addresses(items));
	}

	public synchronized List<PackageItem> getItems() {
		if (items == null) items = read();
		return items;
	}

	public PackageItem get(int position) {
		return getItems().get(position);
	}

	/**
	 * @return the position of the item with this address, or -1
	 */
	public int indexOf(String address) {
		return addresses(getItems()).indexOf(address);
	}

	private static List<String> addresses(List<PackageItem> list) {
		List<String> addresses = new ArrayList<>();
		for (PackageItem item : list) addresses.add(item.address);
		return addresses;
	}

	private static List<PackageItem> read() {
		List<PackageItem> list = new ArrayList<>();

		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!networkInterface.isUp()) continue;

				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						list.add(new PackageItem(networkInterface.getName(), address.getHostAddress()));
					}
				}
			}
		} catch (SocketException e) {
			// No interfaces can be read: the list stays empty.
		}

		return list;
	}
}
