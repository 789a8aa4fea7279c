/*
 * Reports the outcome of adding a circle: each listed code shows a toast and dismisses dialog 1,
 * and only code 25 also finishes the activity, so after a duplicate, failure or timeout the user
 * stays on the form.
 */
package com.renbevik.leju.ui.setting.circle;

import android.os.Handler;
import android.os.Message;

final class CircleNewHandler extends Handler {

	private CircleNewActivity activity;

	CircleNewHandler(CircleNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 25:
			activity.showToast("添加圈子成功");
			activity.dismissDialogSafely(1);
			activity.finish();
			break;
		case 196:
			activity.showToast("圈子已存在");
			activity.dismissDialogSafely(1);
			break;
		case 26:
			activity.showToast("添加圈子失败");
			activity.dismissDialogSafely(1);
			break;
		case 27:
			activity.showToast("添加圈子超时");
			activity.dismissDialogSafely(1);
			break;
		default:
			break;
		}
	}
}
