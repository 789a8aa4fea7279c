/*
 * Static helpers: a connectivity check on a given Context or on the application instance, and
 * copying plain text to the system clipboard.
 */
package com.renbevik.leju.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renbevik.leju.CLApplication;

public final class NetworkUtils {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private NetworkUtils() {
	}

	/** True when there is an active, connected network. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable() {
		// Uses the application instance, so callers without a Context can still check
		// connectivity.
		return isNetworkAvailable(CLApplication.getInstance());
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label, only the plain text.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
