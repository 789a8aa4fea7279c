package com.renbevik.leju.ui.activity;

import android.content.DialogInterface;

/**
 * Confirm action: take a photo when allowed, otherwise send an invite using the activity title.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener{
	private ActivityContentActivity activity;

	ConfirmClickListener(ActivityContentActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (ActivityContentActivity.canTakePhoto()) {
			 activity.takePhoto();
		} else {
			activity.contactManager.invite(activity.activityInfo.getTitle());
		}
	}

}
