package com.renbevik.leju.provider;

/**
 * Base of Link. TcpLink names itself "tcp" and treats disconnect as a request to stop reading.
 */
interface Transport {
	/** Discards the connection with the remote party. */
	public abstract void disconnect();

	/** Returns the transport protocol name. */
	public abstract String getProtocol();
}
