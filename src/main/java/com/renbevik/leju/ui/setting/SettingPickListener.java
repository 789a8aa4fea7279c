/*
 * Acts on the choice made in the avatar picture dialog. Item 1 opens the system image picker with
 * requestPick as the request code, item 0 starts the camera and keeps the returned URI in
 * photoUri, and other indices do nothing.
 */
package com.renbevik.leju.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 修改头像页挑选对话框点击改变
 */

final class SettingPickListener implements
		DialogInterface.OnClickListener {
	/**
	 * SettingActivity
	 */
	private SettingActivity activity;

	SettingPickListener(SettingActivity paramSettingActivity) {
		activity = paramSettingActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int which) {
		switch (which) {
		case 1:
			this.activity
					.startActivityForResult(
							new Intent(
									"android.intent.action.PICK",
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
									.setType("image/*"),
							this.activity.requestPick);
			break;
		case 0:
			this.activity.photoUri = this.activity.takePhoto();
			break;
		}
	}
}
