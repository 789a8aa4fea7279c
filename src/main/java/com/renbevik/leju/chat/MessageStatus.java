/*
 * Delivery state, stored by ordinal: SUCCESS is 2 and FAILED is 3 in rows.
 */
package com.renbevik.leju.chat;

public enum MessageStatus {
	DRAFT, SENDING, SUCCESS, FAILED;
}
