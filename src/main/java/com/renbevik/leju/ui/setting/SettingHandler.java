/*
 * Reacts to avatar upload results on the settings screen. Timeout and failure codes show a toast,
 * success codes ask the activity to refresh if a refresh is pending, and all three paths dismiss
 * the upload dialog; other codes are ignored.
 */
package com.renbevik.leju.ui.setting;

import android.os.Handler;
import android.os.Message;

/**
 * 修改头像界面Handler
 */

final class SettingHandler extends Handler {
	/**
	 * SettingActivity
	 */
	private SettingActivity activity;

	SettingHandler(SettingActivity paramSettingActivity) {
		this.activity = paramSettingActivity;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		default:
			return;
		case 64:
		case 156:
		case 49:
			this.activity.showToast("上传头像超时");
			this.activity.dismissDialogSafely(activity.saveHeadDialog);
			return;
		case 63:
		case 48:
			this.activity.showToast("上传头像失败");
			this.activity.dismissDialogSafely(activity.saveHeadDialog);
			return;
		case 97:
		case 47:
			this.activity.refreshIfPending();
			this.activity.dismissDialogSafely(activity.saveHeadDialog);
			return;
		}
	}
}
