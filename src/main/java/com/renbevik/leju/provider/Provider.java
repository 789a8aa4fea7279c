package com.renbevik.leju.provider;

import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.protocol.json.Packet;

/**
 * ProviderImpl keys listeners by Identifier. A transaction id is tried before a method id when a
 * packet is dispatched.
 */
public abstract interface Provider {

	public abstract void halt();

	public abstract Logger getLogger();

	public abstract void send(Packet packet);

	public abstract int nextId();

	/**
	 * Declares a listener object for a transaction id. Only a single listener
	 * per transaction id is allowed at a given time.
	 */
	public abstract boolean addListener(Identifier transactionId,
			PacketListener listener);

	public abstract boolean removeListener(Identifier transactionId);

}
