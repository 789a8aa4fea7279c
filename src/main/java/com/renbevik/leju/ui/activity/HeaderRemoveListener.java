/*
 * Handles a tap on the chat list header. It asks the chat adapter to reveal more rows, removes the
 * header once revealMore returns false, and refreshes the list in both cases.
 */
package com.renbevik.leju.ui.activity;

import android.view.View;

final class HeaderRemoveListener implements View.OnClickListener {
	private ActivityContentActivity activity;
	private final View header;

	HeaderRemoveListener(ActivityContentActivity activity, View header) {
		this.activity = activity;
		this.header = header;
	}

	@Override
	public final void onClick(View v) {
		if (!activity.chatAdapter.revealMore()) {
			activity.chatList.removeHeaderView(header);
		}
		activity.chatAdapter.notifyDataSetChanged();
	}
}
