package com.renbevik.leju.provider;

import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.transport.Address;

import java.io.IOException;

/**
 * send may throw IOException. A TcpLink whose connection has closed drops the packet without one.
 */
interface Link extends Transport {
	/** Sends the specified packet to the remote party. */
	public abstract void send(Packet packet) throws IOException;

	public abstract Address getAddress();

	public abstract int getPort();
}
