/*
 * Sends a given text unchanged, with payload type 3.
 */
package com.renbevik.leju.protocol.json;

/**
 * 一个纯文本的Payload
 */
final class SimpleTextPayload extends TextPayload {

	SimpleTextPayload(String text) {
		super(text);
	}

}
