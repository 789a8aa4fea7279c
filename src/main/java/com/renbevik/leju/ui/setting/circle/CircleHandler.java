/*
 * Maps result codes delivered to the circle list screen onto user feedback. Codes 25, 200, 28 and
 * 44 only ask CircleActivity to refresh its list. Delete and update outcomes appear as short
 * toasts. Offline and circle-exists or circle-missing errors go through the activity's own
 * showToast. Unlisted codes are ignored.
 */
package com.renbevik.leju.ui.setting.circle;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class CircleHandler extends Handler {
	private CircleActivity activity;

	CircleHandler(CircleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 25:
		case 200:
			activity.refreshIfPending();
			break;
		case 31:
			Toast.makeText(activity, "删除圈子成功.", Toast.LENGTH_SHORT).show();
			// A successful delete both reports and refreshes, while the delete or update failure
			// and timeout cases leave the list as it is.
			activity.refreshIfPending();
			break;
		case 32:
			Toast.makeText(activity, "删除圈子失败.", Toast.LENGTH_SHORT).show();
			break;
		case 33:
			Toast.makeText(activity, "删除圈子超时.", Toast.LENGTH_SHORT).show();
			break;
		case 48:
			Toast.makeText(activity, "更新圈子成功.", Toast.LENGTH_SHORT).show();
			break;
		case 29:
			Toast.makeText(activity, "更新圈子失败.", Toast.LENGTH_SHORT).show();
			break;
		case 30:
			Toast.makeText(activity, "更新圈子超时.", Toast.LENGTH_SHORT).show();
			break;
		case 59:
			activity.showToast("掉线啦，请重新登陆");
			break;
		case 196:
			activity.showToast("圈子已存在");
			break;
		case 197:
			activity.showToast("圈子不存在");
			break;
		case 28:
			activity.refreshIfPending();
			break;
		case 44:
			activity.refreshIfPending();
			break;
		default:
			break;
		}
	}
}
