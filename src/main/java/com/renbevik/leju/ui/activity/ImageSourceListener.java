/*
 * Handles the choice in an image-source dialog. Item 0 starts a camera capture and keeps the
 * returned Uri in activity.photoUri, item 1 opens the image picker, and any other index does
 * nothing.
 */
package com.renbevik.leju.ui.activity;

import android.content.DialogInterface;

import com.renbevik.leju.ui.helper.ImageUtils;

final class ImageSourceListener implements DialogInterface.OnClickListener{
	private ActivityContentActivity activity;

	ImageSourceListener(ActivityContentActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			activity.photoUri = ImageUtils.captureImage(activity);
			break;
		case 1:
			ImageUtils.pickImage(activity);
			break;
		default:
			break;
		}
	}

}
