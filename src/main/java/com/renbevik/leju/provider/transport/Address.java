package com.renbevik.leju.provider.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Internal representation of a network address. Instances of this class also
 * allow access to the InetAddress object.
 */
public final class Address {
	private String hostName;

	private InetAddress inetAddress;

	private static String loopbackHost = "127.0.0.1";

	private Address(Address address) {
		assign(address.hostName, address.inetAddress);
	}

	Address(InetAddress address) {
		assign(null, address);
	}

	/**
	 * Retrieves an Address instance from the given host name, by applying a DNS
	 * resolution to the given string parameter. An instance of Address
	 * containing the corresponding IP address is returned.
	 */
	public static Address resolve(String hostName) throws UnknownHostException {
		// Names go through a DNS lookup. An unknown host throws UnknownHostException.
		InetAddress address = InetAddress.getByName(hostName);
		return new Address(address);
	}

	/** Copies the parameters to the internal fields of this object. */
	private void assign(String hostName, InetAddress address) {
		this.hostName = hostName;
		this.inetAddress = address;
	}

	@Override
	public final Object clone() {
		return new Address(this);
	}

	@Override
	public final boolean equals(Object obj) {
		boolean result = false;
		try {
			Address address = (Address) obj;
			// Equality is by textual address, so two instances for the same IP are equal.
			if (toString().equals(address.toString())) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public final String toString() {
		if (hostName == null && inetAddress != null) {
			hostName = inetAddress.getHostAddress();
		}
		return hostName;
	}
}
