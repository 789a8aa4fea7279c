/*
 * Handles both the delayed navigation messages WelcomeActivity posts and the result codes that
 * arrive through its AccountManager registration. Result codes either schedule one of those
 * navigation messages a second later or navigate at once, and each navigation finishes the splash
 * screen. Most failure codes share one fallback: HelpActivity while the first-start setting is
 * set, RegisterHomeActivity otherwise, some with a toast. Code 22 is ignored and unknown codes are
 * only logged.
 */
package com.renbevik.leju.ui.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renbevik.leju.R;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.guide.GuideNameActivity;
import com.renbevik.leju.ui.guide.GuidePwdActivity;
import com.renbevik.leju.ui.register.RegisterHomeActivity;
import com.renbevik.leju.ui.setting.SettingPrefs;
import com.renbevik.leju.util.StringUtils;

final class WelcomeHandler extends Handler {
    private WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
	switch (msg.what) {
	// Without a name, or after a password failure, a check-network toast is shown and the
	// registration path follows a second later.
	case 54:
	case 55:
	    // a stored name allows entering offline mode
	    if (!(StringUtils.isEmpty(activity.accountManager.getAccount()
		    .getName()))
		    && (!SettingPrefs.isPasswordFailed())) {
		Toast.makeText(activity, "无网络,进入离线模式",
			Toast.LENGTH_SHORT).show();
		sendEmptyMessageDelayed(WelcomeActivity.msgShowMain, 1000);

	    } else {
		Toast.makeText(activity,
			activity.getText(R.string.check_network),
			Toast.LENGTH_SHORT).show();
		sendEmptyMessageDelayed(WelcomeActivity.msgShowRegister, 1000);
	    }
	    break;
	// Code 151 reaches GuideNameActivity through the delayed msgShowGuideName message.
	case 151:
	    sendEmptyMessageDelayed(WelcomeActivity.msgShowGuideName, 1000);
	    break;
	// negative codes are the activity's own navigation messages
	case WelcomeActivity.msgShowMain:
	    // The password-failed setting diverts even an online start to GuidePwdActivity.
	    if (SettingPrefs.isPasswordFailed()) {
		activity.startActivity(new Intent(activity,
			GuidePwdActivity.class));
		activity.finish();
	    } else {
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	    }
	    break;

	case WelcomeActivity.msgShowGuideName:
	    activity
		    .startActivity(new Intent(activity, GuideNameActivity.class));
	    activity.finish();
	    break;
	case WelcomeActivity.msgShowRegister:
	    // A first start goes through the help pages, which then lead on to RegisterHomeActivity.
	    if (SettingPrefs.isFirstStart()) {
		activity.startActivity(new Intent(activity, HelpActivity.class));
		activity.finish();
	    } else {
		activity.startActivity(new Intent(activity,
			RegisterHomeActivity.class));
		activity.finish();
	    }

	    break;

	// Codes 14, 4, 24, 53, 60, 193 and 23 all take the help-or-registration fallback at once,
	// without the one-second delay.
	case 14:
	    activity.startActivity(SettingPrefs.isFirstStart() ? new Intent(
		    activity, HelpActivity.class) : new Intent(activity,
		    RegisterHomeActivity.class));
	    activity.finish();
	    Toast.makeText(activity, "自动登录失败", Toast.LENGTH_SHORT).show();
	    break;

	// Code 6 goes through msgShowMain, so the password-failed check still applies.
	case 6:
	    Toast.makeText(activity.getBaseContext(), "登录成功",
		    Toast.LENGTH_LONG).show();
	    sendEmptyMessageDelayed(WelcomeActivity.msgShowMain, 1000);
	    break;

	case 4:
	    activity.startActivity(SettingPrefs.isFirstStart() ? new Intent(
		    activity, HelpActivity.class) : new Intent(activity,
		    RegisterHomeActivity.class));
	    activity.finish();
	    Toast.makeText(activity, "登录超时", Toast.LENGTH_SHORT).show();
	    break;

	case 24:
	    activity.startActivity(SettingPrefs.isFirstStart() ? new Intent(
		    activity, HelpActivity.class) : new Intent(activity,
		    RegisterHomeActivity.class));
	    activity.finish();
	    Toast.makeText(activity.getBaseContext(), "获取配置超时。",
		    Toast.LENGTH_LONG).show();
	    break;

	case 53:
	case 60:
	case 193:
	    activity.startActivity(SettingPrefs.isFirstStart() ? new Intent(
		    activity, HelpActivity.class) : new Intent(activity,
		    RegisterHomeActivity.class));
	    activity.finish();
	    break;

	case 23:
	    Toast.makeText(activity.getBaseContext(), "获取配置失败。",
		    Toast.LENGTH_LONG).show();
	    activity.startActivity(SettingPrefs.isFirstStart() ? new Intent(
		    activity, HelpActivity.class) : new Intent(activity,
		    RegisterHomeActivity.class));
	    activity.finish();
	    break;
	case 22:
	    break;
	default:
	    Logger.debug("handdler未知消息类型" + msg.what);
	    return;
	}
    }
}
