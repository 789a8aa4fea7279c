package com.renbevik.leju.provider;

/** Represents the IMCPTransaction id of a IMCP Packet. */
public final class TransactionId extends Identifier {
	/**
	 * Example: id 7 yields "t-7". The prefix keeps it apart from method ids in the same table.
	 */
	public TransactionId(int id) {
		super("t-" + id);
	}
}
