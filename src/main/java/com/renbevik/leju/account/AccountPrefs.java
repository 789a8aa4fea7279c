/*
 * Keeps two usernames in separate private preference files, "default_account" and "temp_account",
 * each under the key "username". The getters return null until the matching setter has stored a
 * value.
 */
package com.renbevik.leju.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储用户账户信息
 * 
 */
public final class AccountPrefs {

	public static String getDefaultUsername(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"default_account", Context.MODE_PRIVATE);
		return pref.getString("username", null);
	}

	public static void setDefaultUsername(Context context, String username) {
		SharedPreferences pref = context.getSharedPreferences(
				"default_account", Context.MODE_PRIVATE);
		// commit writes synchronously, so a read right after a set sees the new value. Its boolean
		// result is ignored.
		pref.edit().putString("username", username).commit();
	}

	public static String getTempUsername(Context context) {
		SharedPreferences pref = context.getSharedPreferences("temp_account",
				Context.MODE_PRIVATE);
		return pref.getString("username", null);
	}

	public static void setTempUsername(Context context, String username) {
		SharedPreferences pref = context.getSharedPreferences("temp_account",
				Context.MODE_PRIVATE);
		pref.edit().putString("username", username).commit();
	}
}
