/*
 * Supplies ShareActivity's paging. The first page asks shareManager for 25 shares with time -1,
 * and each later page asks for 10 shares from the given time. Both return whatever queryShareList
 * returns.
 */
package com.renbevik.leju.ui.share;

final class ShareCountActivityProvider implements LoadMoreCallback {

    private ShareActivity activity;

    ShareCountActivityProvider(ShareActivity shareActivity) {
        activity = shareActivity;
    }

    @Override
    public final int loadMore(long time) {
        return activity.shareManager.queryShareList(time, 10);
    }

    @Override
    public final int loadFirstPage() {
        return activity.shareManager.queryShareList(-1L, 25);
    }
}
