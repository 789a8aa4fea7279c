/*
 * These are page requests made by the share list footer. LoadMoreFooter treats a non-zero loadMore
 * result as failure.
 */
package com.renbevik.leju.ui.share;

public interface LoadMoreCallback {
	public int loadMore(long lastTimestamp);

	public int loadFirstPage();
}
