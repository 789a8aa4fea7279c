/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach it, and holds the ids of the activity and share last notified. getInstance() returns
 * null until onCreate runs, and getVersion() needs it to be set.
 */
package com.renbevik.leju;

import android.app.Application;

public class CLApplication extends Application {

	private static CLApplication instance = null;
	private int maxRetries = 100;
	private String notifiedActivityId = null;
	private String notifiedShareId = null;

	public static CLApplication getInstance() {
		return instance;
	}

	public final String getNotifiedShareId() {
		return notifiedShareId;
	}

	public final void setNotifiedShareId(String shareId) {
		this.notifiedShareId = shareId;
	}

	public final String getNotifiedActivityId() {
		return notifiedActivityId;
	}

	public final void setNotifiedActivityId(String activityId) {
		this.notifiedActivityId = activityId;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static String getVersion() {
		return instance.getResources().getString(R.string.version);
	}
}
