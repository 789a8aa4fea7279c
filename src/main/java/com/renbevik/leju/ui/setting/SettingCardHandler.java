/*
 * Reacts to save results for the card screen. Each handled outcome shows a toast and dismisses the
 * saving dialog, and the success case also closes the screen. Message codes that are not listed
 * fall out of the switch with no effect.
 */
package com.renbevik.leju.ui.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 设置名片页面Handler
 */

final class SettingCardHandler extends Handler {
    /**
     * SettingCardActivity
     */
    private SettingCardActivity activity;

    SettingCardHandler(SettingCardActivity paramSettingCardActivity) {
        activity = paramSettingCardActivity;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        switch (paramMessage.what) {
            // Three different codes share the timeout toast; the failure toast below likewise
            // covers two codes.
            case 49:
            case 64:
            case 156:
                Toast.makeText(activity, "保存超时", Toast.LENGTH_SHORT).show();
                activity.dismissDialogSafely(activity.savingDialog);
                return;
            case 47:
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                this.activity.finish();
                this.activity
                        .dismissDialogSafely(activity.savingDialog);
                return;
            case 48:
            case 63:
                Toast.makeText(this.activity, "保存失败", Toast.LENGTH_SHORT)
                        .show();
                this.activity.dismissDialogSafely(activity.savingDialog);
                return;
        }
    }
}
