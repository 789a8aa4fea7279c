/*
 * Each handled result also dismisses dialog 1, so it closes whether the add succeeded, was a
 * duplicate, had an invalid number, timed out or hit a missing circle.
 */
package com.renbevik.leju.ui.setting.circle;

import android.os.Handler;
import android.os.Message;

/**
 * Turns add-contact results into toasts. Only success (34) finishes the activity.
 */
final class ContactNewHandler extends Handler {

	private ContactNewActivity activity;

	ContactNewHandler(ContactNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 34:
			activity.showToast("添加成功");
			activity.dismissDialogSafely(1);
			activity.finish();
			break;
		case 35:
			activity.showToast("该用户已存在，请勿重复添加");
			activity.dismissDialogSafely(1);
			break;
		case 195:
			activity.showToast("不合法的手机号码");
			activity.dismissDialogSafely(1);
			break;
		case 36:
			activity.showToast("添加超时");
			activity.dismissDialogSafely(1);
			break;
		case 197:
			activity.showToast("圈子不存在");
			activity.dismissDialogSafely(1);
			break;
		// Any other code leaves dialog 1 open and the activity running.
		default:
			break;
		}
	}
}
