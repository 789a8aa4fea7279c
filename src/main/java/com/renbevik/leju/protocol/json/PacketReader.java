/*
 * Turns the bytes after a packet header into a payload object chosen by the packet's payload type,
 * decoding the body as UTF-8 first.
 */
package com.renbevik.leju.protocol.json;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a packet's body after its header and sets the payload its payload type names.
 */
public final class PacketReader {

	private PacketReader() {
	}

	public static void readBody(Packet packet, InputStream in) throws IOException {
		int length = packet.getPayloadLength();
		// With no body, nothing is read and the packet's payload is left as it was.
		if (length <= 0) {
			return;
		}
		byte[] body = new byte[length];
		// readFully blocks until all length bytes arrive and throws EOFException if the stream
		// ends first.
		new DataInputStream(in).readFully(body);
		String text = new String(body, "UTF-8");
		Payload payload;
		switch (packet.getPayloadType()) {
		case Payload.TYPE_STRING:
			payload = new StringPayload(text);
			break;
		case 2:
			payload = new KeyValueConfig(text);
			break;
		case Payload.TYPE_TEXT:
			payload = new SimpleTextPayload(text);
			break;
		// An unknown type still consumes the body but sets the payload to null.
		default:
			payload = null;
			break;
		}
		packet.setPayload(payload);
	}
}
