/*
 * Thin wrapper over android.util.Log: the static methods write under the shared TAG, while an
 * instance writes verbose and error lines under the name it was built with.
 */
package com.renbevik.leju.provider.log;

import android.util.Log;

/**
 * Static methods log under a fixed tag; a named instance logs under its name.
 */
public final class Logger {

	private static final String TAG = "Leju";

	private final String name;

	public Logger(String name) {
		this.name = name;
	}

	public static void debug(String msg) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void log(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void trace(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public void verbose(String msg) {
		Log.v(name, String.valueOf(msg));
	}

	public void error(String msg) {
		Log.e(name, String.valueOf(msg));
	}
}
