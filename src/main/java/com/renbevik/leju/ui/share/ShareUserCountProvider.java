/*
 * Pages one user's shares for ShareUserActivity. The first page asks for 25 with time -1, and
 * later pages ask for 10 from the given time. Both use activity.userId as it is at call time.
 */
package com.renbevik.leju.ui.share;

import com.renbevik.leju.AppManager;

final class ShareUserCountProvider implements LoadMoreCallback {

    private ShareUserActivity activity;

    ShareUserCountProvider(ShareUserActivity shareUserActivity) {
        activity = shareUserActivity;
    }

    @Override
    public final int loadFirstPage() {
        return AppManager.instance.getShareManager().queryUserShareList(-1L, 25, activity.userId);
    }

    @Override
    public final int loadMore(long time) {
        return AppManager.instance.getShareManager().queryUserShareList(time, 10, activity.userId);
    }
}
