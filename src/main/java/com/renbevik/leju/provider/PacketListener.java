package com.renbevik.leju.provider;

import com.renbevik.leju.protocol.json.Packet;

/**
 * Called on the reading thread of the connection, with the provider that matched the packet.
 */
public abstract interface PacketListener {
	/**
	 * Implemented by the user agent to handle a new or exiting packet or
	 * responding the last packet
	 */
	public abstract void onPacket(Provider provider, Packet packet);
}
