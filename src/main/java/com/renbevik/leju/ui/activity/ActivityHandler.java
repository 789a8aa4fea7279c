/*
 * Routes status messages to ActivityActivity on the handler's thread. Several codes ask for a
 * pending refresh, codes 82, 83 and 84 end a refresh (with a toast on timeout or failure), and
 * code 76 fetches newer activities.
 */
package com.renbevik.leju.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.R;

final  class  ActivityHandler extends Handler {
	private ActivityActivity activity;

	ActivityHandler(ActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 47:
		case 75:
		case 79:
		case 171:
		case 199:
			activity.refreshIfPending();
			break;

		case 101:
			// Code 101 refreshes only when the message carries an object.
			if (msg.obj != null) {
				activity.refreshIfPending();
			}
			break;
		case 82:
			// The refresh is marked complete before the message is passed on for its status
			// handling.
			activity.onRefreshComplete();
			activity.handleStatusMessage(msg);
			break;

		case 84:
			activity.showToast(R.string.notify_refresh_timeout);
			activity.onRefreshComplete();
			break;
		case 83:
			// Code 83 expects an Integer in obj. A code of 404 skips the failure toast but still
			// ends the refresh.
			final int code = (Integer) msg.obj;
			if (code != 404) {
				activity.showToast(R.string.notify_refresh_failure);
			}
			activity.onRefreshComplete();
			break;
		case 76:
			activity.fetchNewerActivities();
			break;
		default:
			break;
		}

	}

}
