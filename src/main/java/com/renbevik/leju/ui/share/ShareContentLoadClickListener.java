/*
 * Starts a ShareContentLoadTask on click unless activity.isRefreshing is set. The task sets that
 * flag itself in onPreExecute, so clicks made while a load is running start nothing.
 */
package com.renbevik.leju.ui.share;

import android.view.View;

final class ShareContentLoadClickListener
        implements View.OnClickListener
{

    private ShareContentActivity activity;

    ShareContentLoadClickListener(ShareContentActivity shareContentActivity)
    {
        activity = shareContentActivity;
    }

    @Override
    public final void onClick(View view)
    {
        if (!activity.isRefreshing)
            (new ShareContentLoadTask(activity)).execute(new Void[0]);
    }
}
