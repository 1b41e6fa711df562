package com.raldanex.ovoweb.phpHost.model;

/**
 * A network interface of this device and the address the servers can listen on there.
 */
public class ServerAddress {
	public final String name;
	public final String address;

	public ServerAddress(String name, String address) {
		this.name = name;
		this.address = address;
	}

	@Override
	public String toString() {
		return name + " (" + address + ")";
	}
}
