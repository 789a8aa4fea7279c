package com.renbevik.leju.provider.transport;

import com.renbevik.leju.protocol.json.Packet;

/** Receives the packets and the closing of a TcpConnection. */
public interface ConnectionCallback {

	/**
	 * Both calls run on the TcpConnection reading thread. onClosed gets a null error after a
	 * requested shutdown.
	 */
	public abstract void onReceive(Packet packet);

	public abstract void onClosed(TcpConnection connection, Exception error);

}
