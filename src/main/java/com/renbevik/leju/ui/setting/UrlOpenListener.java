/*
 * Opens the download URL given at construction when the dialog's positive button is pressed, by
 * starting a VIEW intent on the parsed URI; the button index is ignored.
 */
package com.renbevik.leju.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 检查更新按钮监听类
 */
final class UrlOpenListener implements DialogInterface.OnClickListener {
    private SettingAboutActivity activity;
    private final String url;

    UrlOpenListener(SettingAboutActivity paramSettingAboutActivity,
                    String url) {
        activity = paramSettingAboutActivity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface,
                              int which) {
        this.activity.startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse(this.url)));
    }
}
