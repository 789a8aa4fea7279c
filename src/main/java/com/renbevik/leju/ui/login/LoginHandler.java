/*
 * Turns the numeric result codes delivered to LoginActivity's handler into screen actions. Nearly
 * every handled code dismisses the loading dialog and then either navigates (guide name, password
 * guide or main screen, finishing the login screen) or reports failure with a toast or one of the
 * activity's error dialogs. Code 22 is ignored and unknown codes are only logged.
 */
package com.renbevik.leju.ui.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountPrefs;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.guide.GuideNameActivity;
import com.renbevik.leju.ui.guide.GuidePwdActivity;
import com.renbevik.leju.ui.setting.SettingPrefs;

final class LoginHandler extends Handler {
	private LoginActivity activity;

	LoginHandler(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Code 151 copies the default username into the temp username before opening
		// GuideNameActivity.
		case 151:
			activity.dismissDialogSafely(LoginActivity.loadingDialogId);
			AccountPrefs.setTempUsername(this.activity, AccountPrefs.getDefaultUsername(activity));
			activity.showToast(R.string.notify_FIRST_REGISTER);
			this.activity.startActivity(new Intent(this.activity, GuideNameActivity.class));
			this.activity.finish();
			break;

		case 22:
			break;
		// Code 6 leads to GuidePwdActivity when the password-failed setting is set, otherwise to
		// MainActivity; both finish the login screen.
		case 6:
			AccountPrefs.setTempUsername(this.activity, AccountPrefs.getDefaultUsername(activity));
			activity.dismissDialogSafely(LoginActivity.loadingDialogId);
			if (SettingPrefs.isPasswordFailed()) {
				this.activity.startActivity(new Intent(this.activity, GuidePwdActivity.class));
				this.activity.finish();
			} else {
				this.activity.startActivity(new Intent(this.activity, MainActivity.class));
				this.activity.finish();
			}

			break;
		case 23:
			this.activity.dismissDialogSafely(LoginActivity.loadingDialogId);
			this.activity.showToast(R.string.notify_QUERY_CONFIGURATION_FAILURE);
			break;

		case 14:
			this.activity.dismissDialogSafely(LoginActivity.loadingDialogId);
			this.activity.showDialog(LoginActivity.wrongPasswordDialogId);
			break;

		// Code 24 shows the same wrong-password dialog as code 14, but before dismissing the
		// loading dialog instead of after.
		case 24:
			this.activity.showDialog(LoginActivity.wrongPasswordDialogId);
			this.activity.dismissDialogSafely(LoginActivity.loadingDialogId);
			break;
		case 4:
			this.activity.dismissDialogSafely(LoginActivity.loadingDialogId);
			this.activity.showToast(R.string.notify_REGISTER_TIMEOUT);
			break;
		case 193:
			this.activity.dismissDialogSafely(LoginActivity.loadingDialogId);
			this.activity.showDialog(LoginActivity.accountMissingDialogId);
			break;
		case 54:
			this.activity.dismissDialogSafely(LoginActivity.loadingDialogId);
			this.activity.showToast(R.string.notify_network_failure);
			break;
		case 55:
			this.activity.dismissDialogSafely(LoginActivity.loadingDialogId);
			this.activity.showToast(R.string.notify_network_failure);
			break;

		default:
			Logger.debug("handdler未知消息类型" + msg.what);
			return;

		}
	}
}
