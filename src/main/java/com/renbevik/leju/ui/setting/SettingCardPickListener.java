/*
 * Acts on the choice made in the card screen's picture dialog. Item 0 starts the camera through
 * the activity and keeps the returned URI in photoUri, item 1 opens the system image picker, and
 * any other index does nothing.
 */
package com.renbevik.leju.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 设置名片页挑选对话框点击改变
 */

final class SettingCardPickListener implements
        DialogInterface.OnClickListener {
    /**
     * SettingCardActivity
     */
    private SettingCardActivity activity;

    SettingCardPickListener(SettingCardActivity paramSettingCardActivity) {
        activity = paramSettingCardActivity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface,
                              int which) {
        switch (which) {
        default:
            return;
        case 0:
            this.activity.photoUri = this.activity.takePhoto();
            return;
        case 1:
            this.activity
                    .startActivityForResult(
                            new Intent(
                                    "android.intent.action.PICK",
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                    .setType("image/*"),
                            this.activity.requestPick);
            return;
        }
    }
}
