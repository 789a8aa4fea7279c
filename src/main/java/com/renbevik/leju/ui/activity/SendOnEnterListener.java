/*
 * Sends the typed text when the keyboard's send action fires. Returning false leaves the action
 * unconsumed, so the editor's default handling still runs.
 */
package com.renbevik.leju.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SendOnEnterListener implements TextView.OnEditorActionListener {
	private ActivityContentActivity activity;

	SendOnEnterListener(ActivityContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			activity.sendText();
		}
		return false;
	}
}
