package com.renbevik.leju;

import android.app.Application;

public class CLApplication extends Application {

	private static CLApplication instance = null;
	private int maxRetries = 100;
	private String userId = null;
	private String token = null;

	/**
	 * Null until onCreate runs. getVersion reads through this field, so it needs onCreate to have
	 * run first.
	 */
	public static CLApplication getInstance() {
		return instance;
	}

	public final String getToken() {
		return token;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final String getChatUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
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
