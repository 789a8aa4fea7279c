/*
 * Handles the three-item photo dialog of ActivityNewActivity. Item 0 captures an image and keeps
 * its Uri, item 1 opens the picker, and item 2 clears the current choice.
 */
package com.renbevik.leju.ui.activity;

import android.content.DialogInterface;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.helper.ImageUtils;

final  class  PhotoChoiceListener implements
		DialogInterface.OnClickListener {
	private ActivityNewActivity activity;

	PhotoChoiceListener(ActivityNewActivity activity) {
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
		case 2:// 取消选择
			// Clearing restores the button's add-photo background and text and drops imagePath, so
			// no image stays selected.
			activity.pictureButton.setBackgroundResource(R.drawable.share_new_photo);
			activity.pictureButton.setText(R.string.add_photo);
			activity.imagePath = null;
			break;
		}

	}

}
