/*
 * Applies emoji spans only to the characters just typed or pasted into the content box.
 * onTextChanged records where the change began and how many characters were inserted, and
 * afterTextChanged spans that range, creating the activity's EmojiManager on first use; pasting
 * four characters at index 10 spans 10 to 14.
 */
package com.renbevik.leju.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.renbevik.leju.ui.Emoji.EmojiManager;

/**
 * Applies emoji spans to the text just entered into the content box.
 */
final class EmojiTextWatcher implements TextWatcher {
	private int count;
	private ActivityContentActivity activity;
	private int start;

	EmojiTextWatcher(ActivityContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		if(activity.emojiManager==null) activity.emojiManager= new EmojiManager(activity);
		activity.emojiManager.applyEmojiSpansInRange(editable, start, start+count);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		this.start = start;
		this.count = count;
	}
}
