/*
 * Orders Message2 objects by timestamp, oldest first. With timestamps 5 and 3 it returns 1, so 3
 * sorts ahead; equal timestamps give 0.
 */
package com.renbevik.leju.chat;

import java.util.Comparator;

final class MessageComparator implements Comparator {
	private MessageManager instance;

	MessageComparator(MessageManager instance) {
		super();
		this.instance = instance;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Message2 m1 = (Message2) o1;
		Message2 m2 = (Message2) o2;

		return m1.getTimestamp() > m2.getTimestamp() ? 1
				: (m1.getTimestamp() == m2.getTimestamp() ? 0 : -1);
	}
}
