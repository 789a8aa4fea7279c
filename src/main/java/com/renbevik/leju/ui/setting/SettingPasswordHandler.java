/*
 * Handles the AccountManager's reply to a password change. On success it stores the account again
 * under the same username with the MD5 hex of the new password, then closes the screen; failure
 * and timeout only show toasts.
 */
package com.renbevik.leju.ui.setting;

import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.util.Md5Util;

/**
 * 设置密码页面Handler
 */

final class SettingPasswordHandler extends Handler {
	/**
	 * SettingPasswordActivity
	 */
	private SettingPasswordActivity activity;

	SettingPasswordHandler(SettingPasswordActivity paramSettingPasswordActivity) {
		activity = paramSettingPasswordActivity;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 126:
			this.activity.showToast("修改成功");
			// The hash is taken from the field's current text, so the field must still hold the
			// value that was submitted.
			this.activity.session.saveAccount(new AccountInfo(
					this.activity.session.getAccount().getUsername(), Md5Util
							.md5Hex(this.activity.newPasswordEdit.getText()
									.toString().getBytes())));
			this.activity.finish();
			return;
		case 127:
			this.activity.showToast("修改失败");
			return;
		case 128:
			this.activity.showToast("修改超时");
			return;
		default:
			return;
		}
	}
}
