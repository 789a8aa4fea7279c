/*
 * Maps numeric message codes posted to the share screen onto ShareActivity actions. Most codes
 * only call refreshIfPending or refresh. Some codes hide the progress view and then either pass
 * the message to handleUpdate or show a failure or timeout toast; 86 and 87 also stop loading.
 * Other codes call removeShares or dropCommentCount with message.obj, or redraw a cached picture.
 * Unknown codes are ignored.
 */
package com.renbevik.leju.ui.share;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.helper.ImageUtils;

import java.util.ArrayList;

final class ShareHandler extends Handler {

	private ShareActivity activity;

	ShareHandler(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 47:
		case 163:
			activity.refreshIfPending();
			break;
		case 50:
			activity.refresh();
			break;
		case 54:
			activity.showToast(R.string.notify_offline);
			break;
		case 85:
			activity.hideProgress();
			activity.handleUpdate(message);
			break;
		case 86:
			activity.hideProgress();
			activity.showToast(R.string.notify_refresh_failure);
			activity.stopLoading();
			break;
		case 87:
			activity.hideProgress();
			activity.showToast(R.string.notify_refresh_timeout);
			activity.stopLoading();
			break;
		case 88:
		case 119:
			activity.refreshIfPending();
			break;
		// Shows the same timeout toast as 87 but does not call stopLoading.
		case 90:
			activity.hideProgress();
			activity.showToast(R.string.notify_refresh_timeout);
			break;
		case 91:
		case 123:
			activity.refreshIfPending();
			break;
		case 122:
			activity.refreshIfPending();
			break;
		case 129:
			activity.refreshIfPending();
			break;
		case 136:
			activity.showToast("\u522a\u9664\u5206\u4eab\u6210\u529f");
			ShareActivity.removeShares(activity, (ArrayList) message.obj);
			break;
		case 148:
			ShareActivity.dropCommentCount(activity, (String) message.obj);
			break;
		case 162: {
			// 刷新已缓存的分享图片
			String key = (String) message.obj;
			// Finds the row whose picture bindView tagged with this key. A row that is off screen
			// is not found here and picks up the cached picture when it is next bound.
			View view = activity.listView.findViewWithTag(key);
			if (view != null) {
				ImageView picView = (ImageView) view.findViewById(R.id.share_pic);
				if (picView != null) {
					picView.setImageBitmap(ImageUtils.getCachedImage(key));
				}
			}
			break;
		}
		case 168:
			activity.showToast("微博发送失败");
			break;
		default:
			break;
		}

	}
}
