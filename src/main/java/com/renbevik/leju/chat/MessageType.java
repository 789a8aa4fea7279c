/*
 * Message kind, stored by ordinal in the type column, so the order matters.
 */
package com.renbevik.leju.chat;

/**
 * 消息类型
 * 
 */
public enum MessageType {

	TEXT, IMAGE, VOICE
}
