/*
 * Routes ShareUserActivity messages. Code 181 hands the whole message to handleShareResult. Codes
 * 86 and 87 hide the progress indicator and show the refresh-failure or refresh-timeout notice.
 * Other codes are ignored.
 */
package com.renbevik.leju.ui.share;

import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.R;

final class ShareUserHandler extends Handler {

    private ShareUserActivity activity;

    ShareUserHandler(ShareUserActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 181:
                activity.handleShareResult(msg);
                return;

            case 86:
                activity.hideProgress();
                activity.showToast(R.string.notify_refresh_failure);
                return;

            case 87:
                activity.hideProgress();
                activity.showToast(R.string.notify_refresh_timeout);
                return;
        }
    }
}
