/*
 * Click handler that starts a LoadMoreTask for ActivityActivity.
 */
package com.renbevik.leju.ui.activity;

import android.view.View;

final  class  ActivityRefreshListener  implements
		View.OnClickListener {

	private ActivityActivity activity;

	ActivityRefreshListener(ActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// Checking the loading flag first keeps repeated taps from starting overlapping tasks.
		if (activity.loading) {
			return;
		}
		new LoadMoreTask(activity).execute();
	}

}
