/*
 * Handles message codes about deleting contacts: 34 refreshes the activity, 152 clears the
 * selection and then refreshes it, 153 and 154 show short failure and timeout toasts, and other
 * codes are ignored.
 */
package com.renbevik.leju.ui.contact;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class DeleteContactHandler extends Handler {
    private ContactChoiceActivity activity;

    DeleteContactHandler(ContactChoiceActivity activity2) {
        this.activity = activity2;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 34:
                this.activity.refreshIfPending();
                return;
            case 153:
                Toast.makeText(this.activity, "删除联系人失败", Toast.LENGTH_SHORT).show();
                return;
            case 154:
                Toast.makeText(this.activity, "删除联系人超时", Toast.LENGTH_SHORT).show();
                return;
            case 152:
                this.activity.selectedIds.clear();
                this.activity.refreshIfPending();
                return;
            default:
                return;
        }
    }
}
