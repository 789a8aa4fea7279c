package com.renbevik.leju.ui.share;

import android.content.DialogInterface;

/**
 * Handles the two-item photo dialog. Item 0 stores the Uri returned by takePhoto and item
 * 1 calls pickImage.
 */
final class ShareNewPickListener
        implements android.content.DialogInterface.OnClickListener {

    ShareNewPickListener(ShareNewActivity shareNewActivity) {
        activity = shareNewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        switch (which) {
            case 0:
                activity.imageUri = activity.takePhoto();
                break;

            case 1:
                activity.pickImage();
                break;
        }
    }

    private ShareNewActivity activity;
}
