/*
 * Starts a LoadingTask on tap, unless the share screen's loading flag shows that one is already
 * running.
 */
package com.renbevik.leju.ui.share;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	private ShareActivity activity;

	RefreshClickListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (!activity.loading) {
			new LoadingTask(activity).execute(new Void[0]);
		}
	}
}
