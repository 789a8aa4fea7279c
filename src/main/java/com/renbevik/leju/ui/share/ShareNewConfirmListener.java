/*
 * Dialog button for ShareNewActivity that turns saveDraft on and then finishes the activity.
 */
package com.renbevik.leju.ui.share;

import android.content.DialogInterface;

final class ShareNewConfirmListener
        implements android.content.DialogInterface.OnClickListener {

    ShareNewConfirmListener(ShareNewActivity shareNewActivity) {
        activity = shareNewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // The flag is set before finish, so the activity's teardown sees the draft turned on.
        activity.saveDraft = true;
        activity.finish();
    }

    private ShareNewActivity activity;
}
