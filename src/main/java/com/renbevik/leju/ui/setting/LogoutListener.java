/*
 * Logs the user out when the confirmation dialog's button is pressed. It clears the registered
 * flag, cancels the app's notifications, drops the temporary username, unregisters the account,
 * and then replaces the settings screen with the registration home screen.
 */
package com.renbevik.leju.ui.setting;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.RegistrationPrefs;
import com.renbevik.leju.account.AccountPrefs;
import com.renbevik.leju.ui.register.RegisterHomeActivity;

/**
 * 注销按钮监听类
 */

final class LogoutListener implements DialogInterface.OnClickListener {
    /**
     * SettingActivity
     */
    private SettingActivity activity;

    LogoutListener(SettingActivity paramSettingActivity) {
        activity = paramSettingActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface,
                              int which) {
        RegistrationPrefs.setRegistered(activity, false);
        ((NotificationManager) activity
                .getSystemService("notification")).cancelAll();
        AccountPrefs.setTempUsername(activity, null);
        AppManager.instance.getAccountManager().unregister();
        activity.finish();
        activity.startActivity(new Intent(activity,
                RegisterHomeActivity.class));
    }
}
