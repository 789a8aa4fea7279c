/*
 * Receives decoded packets and connection errors from a link.
 */
package com.renbevik.leju.provider;

import com.renbevik.leju.protocol.json.Packet;

interface ConnectionListener {
	public abstract void onError(Exception error);

	public abstract void onPacket(Packet packet);
}
