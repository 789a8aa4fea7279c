/*
 * Dialog button for ShareNewActivity that turns saveDraft off and then finishes the activity.
 */
package com.renbevik.leju.ui.share;

import android.content.DialogInterface;

final class ShareNewCancelListener
        implements android.content.DialogInterface.OnClickListener {

    ShareNewCancelListener(ShareNewActivity shareNewActivity) {
        activity = shareNewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // The flag is set before finish, so the activity's teardown sees the draft turned off.
        activity.saveDraft = false;
        activity.finish();
    }

    private ShareNewActivity activity;
}
