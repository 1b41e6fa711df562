/*
 * Collects the IPv4 addresses of up interfaces into a cached list. getItems fills the list lazily,
 * and refresh replaces it and reports whether the addresses differ from the previous read. get and
 * indexOf look the list up by position or by address string, so a picker's selection maps back to
 * an address.
 */
package com.raldanex.ovoweb.phpHost.core.helpers;

import com.raldanex.ovoweb.phpHost.model.ServerAddress;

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
	private List<ServerAddress> items = null;

	@Inject
	public ServerList() {
	}

	/**
	 * Reads the interfaces again.
	 * @return true when the list changed since an earlier read, so the servers should start on it
	 */
	public synchronized boolean refresh() {
		List<ServerAddress> previous = items;
		items = read();

		return previous != null && !addresses(previous).equals(addresses(items));
	}

	public synchronized List<ServerAddress> getItems() {
		if (items == null) items = read();
		return items;
	}

	public ServerAddress get(int position) {
		return getItems().get(position);
	}

	/**
	 * @return the position of the item with this address, or -1
	 */
	public int indexOf(String address) {
		return addresses(getItems()).indexOf(address);
	}

	private static List<String> addresses(List<ServerAddress> list) {
		List<String> addresses = new ArrayList<>();
		for (ServerAddress item : list) addresses.add(item.address);
		return addresses;
	}

	private static List<ServerAddress> read() {
		List<ServerAddress> list = new ArrayList<>();

		try {
			// The try covers the whole walk, so a SocketException from isUp or the enumeration
			// ends it and keeps the addresses already added.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!networkInterface.isUp()) continue;

				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						list.add(new ServerAddress(networkInterface.getName(), address.getHostAddress()));
					}
				}
			}
		} catch (SocketException e) {
			// No interfaces can be read: the list stays empty.
		}

		return list;
	}
}
