/*
 * Stores the registration flag under "has_registered" in the default shared preferences; commit
 * writes synchronously and its result is ignored.
 */
package com.renbevik.leju;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class RegistrationPrefs {

	// 是否注册
	public static void setRegistered(Context context, boolean isRegister) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("has_registered", isRegister);
		editor.commit();
	}
}
