/*
 * Reacts to ShareNewActivity's result messages. Code 50 finishes the activity, shows a toast and
 * clears saveDraft. Codes 51, 52, 156 and 63 only show their toast. Every handled code dismisses
 * dialog 1, and other codes are ignored.
 */
package com.renbevik.leju.ui.share;

import android.os.Handler;
import android.os.Message;

final class ShareNewHandler extends Handler {

    private ShareNewActivity activity;

    ShareNewHandler(ShareNewActivity shareNewActivity) {
        activity = shareNewActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 50:
            {
                activity.finish();
                activity.showToast("\u65B0\u5EFA\u5206\u4EAB\u6210\u529F");
                // finish only asks for the activity to close, so clearing the flag right after it
                // still takes effect before the activity is torn down.
                activity.saveDraft = false;
                activity.dismissDialogSafely(1);
                break;
            }
            case 51:
                activity.showToast("\u65B0\u5EFA\u5206\u4EAB\u5931\u8D25");
                activity.dismissDialogSafely(1);
                break;
            case 52:
                activity.showToast("\u65B0\u5EFA\u5206\u4EAB\u8D85\u65F6");
                activity.dismissDialogSafely(1);
                break;
            // Both codes share the same toast and dismissal.
            case 156:
            case 63:
                activity.showToast("\u4E0A\u4F20\u56FE\u7247\u5931\u8D25");
                activity.dismissDialogSafely(1);
                break;
        }
    }
}
