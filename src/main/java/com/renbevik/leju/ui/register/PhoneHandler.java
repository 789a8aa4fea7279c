/*
 * Handles account-manager results for RegisterPhoneActivity, which shows a progress dialog before
 * starting a send-code or find-password task. Code 19 opens RegisterVerifiedActivity and code 190
 * opens LoginActivity; each finishes the phone screen. The other listed codes show a toast, and
 * all but code 3 close the dialog.
 */
package com.renbevik.leju.ui.register;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.login.LoginActivity;

final class PhoneHandler extends Handler {

	private RegisterPhoneActivity activity;

	PhoneHandler(RegisterPhoneActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Cases that return skip the final dismiss. Cases that break, and the default,
		// fall through to it.
		switch (msg.what) {
			case 1:
				activity.getProgressDialog().dismiss();
				activity.showToast("请求开通方式超时");
				return;
			case 2:
				activity.getProgressDialog().dismiss();
				return;
			case 3:
				// Returns without dismissing the progress dialog.
				return;
			case 19: {
				activity.getProgressDialog().dismiss();
				Intent verifiedIntent = new Intent(activity, RegisterVerifiedActivity.class);
				activity.startActivity(verifiedIntent);
				// Finishing removes the phone screen, so Back from the verification screen does
				// not return to it.
				activity.finish();
				return;
			}
			case 20:
			case 192:
				activity.showToast("发送验证码失败");
				break;
			case 21:
			case 191:
				activity.showToast("发送验证码超时");
				break;
			case 54:
				activity.getProgressDialog().dismiss();
				activity.showToast(R.string.notify_network_failure);
				return;
			case 170:
				activity.showToast("重新发送短信");
				break;
			case 190: {
				activity.getProgressDialog().dismiss();
				Intent loginIntent = new Intent(activity, LoginActivity.class);
				activity.startActivity(loginIntent);
				// Same pattern as 19: close the dialog, open the next screen, finish this one.
				activity.finish();
				return;
			}
			case 193:
				activity.showToast("号码未注册");
				break;
			case 194:
				activity.showToast("号码已注册");
				break;
			case 195:
				activity.showToast("不合法的手机号码");
				break;
			default:
				break;
		}
		// Every code not listed, as well as the toast cases, closes the dialog here.
		activity.getProgressDialog().dismiss();
	}

}
