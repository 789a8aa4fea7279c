/*
 * Handles a three-item photo dialog for ShareNewActivity. Item 0 keeps the Uri returned by
 * takePhoto in imageUri, and item 1 calls pickImage. Item 2 removes the chosen image by restoring
 * the button's background and label and setting imagePath to null. Any other index does nothing.
 */
package com.renbevik.leju.ui.share;

import android.content.DialogInterface;

import com.renbevik.leju.R;

final class ShareNewPhotoDialogListener
        implements android.content.DialogInterface.OnClickListener {

    ShareNewPhotoDialogListener(ShareNewActivity shareNewActivity) {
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

            case 2:
                activity.imageButton.setBackgroundResource(R.drawable.share_new_photo);
                activity.imageButton.setText(R.string.add_photo);
                // Only imagePath is cleared; imageUri keeps whatever takePhoto last returned.
                activity.imagePath = null;
                break;
        }
    }

    private ShareNewActivity activity;
}
