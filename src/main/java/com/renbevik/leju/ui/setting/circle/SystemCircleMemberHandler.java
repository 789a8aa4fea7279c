/*
 * Gives the system circle member screen the same result handling as CircleMemberHandler: codes 34,
 * 37 and 152 refresh its list, and the failure, timeout, not-found and invalid-number codes each
 * show a toast.
 */
package com.renbevik.leju.ui.setting.circle;

import android.os.Handler;
import android.os.Message;

final class SystemCircleMemberHandler extends Handler {

	private SystemCircleMemberActivity activity;

	SystemCircleMemberHandler(SystemCircleMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 34:
		case 37:
		case 152:
			activity.refreshIfPending();
			break;
		case 38:
			activity.showToast("更新联系人失败");
			break;
		case 153:
			activity.showToast("移出联系人失败");
			break;
		case 39:
			activity.showToast("更新联系人超时");
			break;
		case 154:
			activity.showToast("移出联系人超时");
			break;
		case 197:
			activity.showToast("圈子不存在");
			break;
		case 198:
			activity.showToast("联系人不存在");
			break;
		case 195:
			activity.showToast("手机号码不合法");
			break;
		default:
			break;
		}
	}
}
