/*
 * Runs a half-second delayed load-more step for the activity list, showing the progress footer
 * while it waits. Afterwards, if at least ten rows are still hidden, it widens the adapter's page
 * and restores the normal footer; otherwise it calls fetchOlderActivities and leaves the loading
 * flag and footers for that path.
 */
package com.renbevik.leju.ui.activity;

import android.os.AsyncTask;
import android.view.View;

final class LoadMoreTask extends AsyncTask {
	private ActivityActivity activity;

	LoadMoreTask(ActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute() {
		activity.loading = true;
		activity.footerNormalLayout.setVisibility(View.GONE);
		activity.footerProgressLayout.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return delay();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// With 40 rows and a page of 20, 20 remain, so the page grows to 30; with 25 rows only 5
		// remain and older activities are fetched instead.
		if (activity.adapter.getRemainingCount() >= 10) {
			activity.adapter.loadMore();
			activity.loading = false;
			activity.footerNormalLayout.setVisibility(View.VISIBLE);
			activity.footerProgressLayout.setVisibility(View.GONE);
		} else {
			activity.fetchOlderActivities();
		}

		super.onPostExecute(result);
	}

	/**
	 * Sleeps 500 ms off the main thread; an interrupt ends the wait early and is ignored.
	 */
	private static String[] delay() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException ignored) {
		}
		return null;
	}
}
