package com.renbevik.leju.provider;

import com.renbevik.leju.protocol.json.RequestType;

/** Represents the method id of a IMCP Packet. */
public final class MethodId extends Identifier {
	/**
	 * methodIndex must be a valid index into RequestType.requestNames, or the array access throws.
	 */
	public MethodId(int methodIndex) {
		value = "m-" + RequestType.requestNames[methodIndex];
	}
}
