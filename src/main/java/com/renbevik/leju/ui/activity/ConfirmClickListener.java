package com.renbevik.leju.ui.activity;

import android.content.DialogInterface;

import com.renbevik.leju.R;

/**
 * Confirms blocking the inviter (the activity title): offline only shows the offline toast.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener{
	private ActivityContentActivity activity;

	ConfirmClickListener(ActivityContentActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (ActivityContentActivity.isOffline()) {
			 activity.showToast(R.string.notify_offline);
		} else {
			activity.blackListManager.addBlack(activity.activityInfo.getTitle());
		}
	}

}
