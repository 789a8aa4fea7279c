/*
 * A short refresh task. On the UI thread it first marks the share screen as loading and swaps the
 * footer to its progress view. It then sleeps 50 ms off the main thread and finally calls refresh
 * back on the UI thread.
 */
package com.renbevik.leju.ui.share;

import android.os.AsyncTask;
import android.view.View;

final class LoadingTask extends AsyncTask {

	private ShareActivity activity;

	LoadingTask(ShareActivity activity) {
		this.activity = activity;
	}

	private static String[] sleepBriefly() {

		try {
			Thread.sleep(50L);
		} catch (InterruptedException interruptedexception) {
		}

		return null;
	}

	@Override
	protected final void onPreExecute() {

		activity.loading = true;
		activity.footerNormal.setVisibility(View.GONE);
		activity.footerProgress.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return sleepBriefly();
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.refresh();
		super.onPostExecute(result);
	}
}
