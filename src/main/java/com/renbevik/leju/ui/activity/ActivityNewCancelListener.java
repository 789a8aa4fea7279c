/*
 * Dialog button handler that makes ActivityNewActivity close without keeping a draft.
 */
package com.renbevik.leju.ui.activity;

import android.content.DialogInterface;

final  class  ActivityNewCancelListener implements
		DialogInterface.OnClickListener {
	private ActivityNewActivity activity;

	ActivityNewCancelListener(ActivityNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The flag is set before finish, so it is already in place when the activity closes.
		activity.shouldSaveDraft = false;
		activity.finish();
	}

}
