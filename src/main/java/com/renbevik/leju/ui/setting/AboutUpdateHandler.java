/*
 * Handles update-check results posted to the about screen. On a success message it compares the
 * reported version with the app's version string and either offers a download dialog or shows a
 * toast. Failure and timeout messages only show toasts. The dialog is kept on the activity, so it
 * is created once and reused.
 */
package com.renbevik.leju.ui.setting;

import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.R;
import com.renbevik.leju.protocol.json.VersionInfo;
import com.renbevik.leju.ui.Preference.DialogBuilder;

/**
 * 关于界面Handler
 */

final class AboutUpdateHandler extends Handler {
	/**
	 * SettingAboutActivity
	 */
	private SettingAboutActivity activity;

	AboutUpdateHandler(
			SettingAboutActivity paramSettingAboutActivity) {
		super();
		this.activity = paramSettingAboutActivity;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 174:
			// 检查更新成功
			VersionInfo v = (VersionInfo) paramMessage.obj;
			String version = v.getVersion();
			String info = v.getInfo();
			String url = v.getDownloadUrl();
			// Any difference counts, not only a newer version: compareTo is a plain string
			// comparison, so "1.2" against "1.10" is non-zero and also opens the dialog.
			if (version.compareTo(this.activity
					.getString(R.string.version)) != 0) {
				if (this.activity.dialogBuilder == null)
					this.activity.dialogBuilder = new DialogBuilder(
							this.activity);
				// While the dialog is already up, further success messages are dropped instead of
				// stacking a second prompt.
				if (!this.activity.dialogBuilder.isShowing())
					this.activity.dialogBuilder.setMessage(info)
							.addCancelButton()
							.setPositiveButton("下载",
									new UrlOpenListener(
											this.activity, url))
							.show();
			} else {
				this.activity
						.showToast(R.string.notify_CHECK_UPDATE_SUCCESS);
			}
			return;
		case 175:
			this.activity
					.showToast(R.string.notify_CHECK_UPDATE_FAILURE);
			return;
		case 176:
			this.activity
					.showToast(R.string.notify_CHECK_UPDATE_TIMEOUT);
			return;
		}
	}
}
