/*
 * Message origin, stored by ordinal in the direction column, so the order of the constants
 * matters.
 */
package com.renbevik.leju.chat;

public enum MessageDirection {
	SEND, RECEIVE
}
