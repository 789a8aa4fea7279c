/*
 * Pairs a drawable resource id with the text that EmojiManager searches for and shows as that
 * drawable.
 */
package com.renbevik.leju.ui.Emoji;

public final class EmojiItem {
	private int resId;
	private String text;

	public EmojiItem(int resId, String text) {
		this.resId = resId;
		this.text = text;

	}

	public final String getText() {
		return text;
	}

	public final int getResId() {
		return resId;
	}
}
