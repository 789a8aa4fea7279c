/*
 * Maps account-manager message codes to changes of the offline banner on one OfflineActivity and
 * to the shared forceOffline flag.
 */
package com.renbevik.leju.ui;

import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.R;

final class OfflineHandler extends Handler {
	private OfflineActivity activity;

	OfflineHandler(OfflineActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
		case 24:
			this.activity.hideOfflineNotice();
			break;
		case 6:
			OfflineActivity.forceOffline = false;
			this.activity.hideOfflineNotice();
			break;
		case 58:
			OfflineActivity.forceOffline = false;
			this.activity.hideOfflineNotice();
			break;
		case 167:
			// Sets the shared flag so later codes 55 and 59 leave the forced notice in place.
			OfflineActivity.forceOffline = true;
			activity.showForceOfflineNotice();
			break;
		case 54:
			// Code 54 always shows the offline notice, even over a forced one, but toasts only
			// once until re-armed.
			if (activity.notifyNetworkFailure) {
				activity.showToast(R.string.notify_network_failure);
				activity.notifyNetworkFailure = false;
			}
			activity.showOfflineNotice();
			break;
		case 55:
		case 59:
			if (!OfflineActivity.forceOffline) {
				activity.showOfflineNotice();
			}
			if (activity.notifyNetworkFailure) {
				activity.showToast(R.string.notify_network_failure);
				activity.notifyNetworkFailure = false;
			}
			break;
		}
	}
}
