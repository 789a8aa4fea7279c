/*
 * Two-item version of the photo dialog with no clear option. Item 0 calls captureImage and stores
 * the returned Uri on ActivityNewActivity, item 1 opens the picker, and any other index does
 * nothing.
 */
package com.renbevik.leju.ui.activity;

import android.content.DialogInterface;

import com.renbevik.leju.ui.helper.ImageUtils;

final  class  PhotoSourceListener implements
		DialogInterface.OnClickListener {
	private ActivityNewActivity activity;

	PhotoSourceListener(ActivityNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			activity.imageUri = ImageUtils.captureImage(activity);
			break;
		case 1:
			ImageUtils.pickImage(activity);
			break;
		}

	}

}
