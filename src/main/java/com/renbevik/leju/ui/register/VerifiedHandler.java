/*
 * Maps account-manager results to the verification screen's reactions. Codes 6 and 151 both copy
 * the default username into the temp username and finish the screen, opening MainActivity or
 * GuideNameActivity respectively. Code 14 shows a message dialog for re-entry, and the other
 * listed codes show a toast and close the dialog.
 */
package com.renbevik.leju.ui.register;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountPrefs;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.guide.GuideNameActivity;

/**
 * Handles results of verification and resend. Most cases close the progress dialog from
 * onRightClick.
 */
final class VerifiedHandler extends Handler{

	private RegisterVerifiedActivity activity;


	VerifiedHandler(RegisterVerifiedActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 4:
				activity.getProgressDialog().dismiss();
				activity.showToast(R.string.notify_REGISTER_TIMEOUT);
				break;
			case 6: {
				activity.getProgressDialog().dismiss();
				// The temp username is set before navigating; case 151 does the same.
				AccountPrefs.setTempUsername(activity,
						AccountPrefs.getDefaultUsername(activity));
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
				activity.finish();
				break;
			}
			case 14:
				// The progress dialog closes first, so only the message dialog is left on screen.
				activity.getProgressDialog().dismiss();
				new DialogBuilder(activity)
						.setMessage("验证码错误,请重新输入").setNegativeButton("确定", null).show();

				break;
			case 19:
				activity.getProgressDialog().dismiss();
				break;
			case 20:
				// Uses Toast.makeText directly, unlike the showToast calls in the other cases.
				Toast.makeText(activity, "发送验证码失败", Toast.LENGTH_SHORT)
						.show();
				activity.getProgressDialog().dismiss();
				break;
			case 21:
				Toast.makeText(activity, "发送验证码超时", Toast.LENGTH_SHORT).show();
				activity.getProgressDialog().dismiss();
				break;
			// Code 22 does nothing, so the progress dialog stays up.
			case 22:
				break;
			case 23:
				activity.getProgressDialog().dismiss();
				activity.showToast(R.string.notify_QUERY_CONFIGURATION_FAILURE);
				break;
			case 24:
				activity.getProgressDialog().dismiss();
				activity.showToast(R.string.notify_QUERY_CONFIGURATION_TIMEOUT);
				break;
			case 54:
				activity.getProgressDialog().dismiss();
				activity.showToast(R.string.notify_network_failure);
				break;
			case 55:
				activity.getProgressDialog().dismiss();
				activity.showToast(R.string.notify_QUERY_CONFIGURATION_FAILURE);
				break;
			case 151: {//第一次注册 成功跳入新手guide
				// Unlike case 6, this case does not dismiss the progress dialog before finishing.
				AccountPrefs.setTempUsername(activity,
						AccountPrefs.getDefaultUsername(activity));
				activity.showToast(R.string.notify_FIRST_REGISTER);
				Intent intent = new Intent(activity, GuideNameActivity.class);
				activity.startActivity(intent);
				activity.finish();
				break;
			}
			case 170:
				// A long toast, unlike the short toasts for codes 20 and 21.
				Toast.makeText(activity, "重新发送短信", Toast.LENGTH_LONG).show();
				activity.getProgressDialog().dismiss();
				break;
			default:
				// Unknown codes are only logged and leave the dialog open.
				Logger.log("handdler未知消息类型"+msg.what);
				break;
		}
	}

}
