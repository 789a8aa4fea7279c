/*
 * Static accessors for app settings kept in SharedPreferences. Per-account values (contact sync,
 * last upload time, password-failure flag) live in a file named after the current account's uid,
 * so those calls need a logged-in account. Per-activity message switches and the first-start flag
 * live in fixed files shared by all accounts. Every write uses commit, which writes synchronously
 * on the calling thread.
 */
package com.renbevik.leju.ui.setting;

import android.content.Context;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.ui.helper.ActivityQueries;

/**
 * 设置参数
 */

public final class SettingPrefs {
	/**
	 * Names the shared file that holds the per-activity switches, keyed by activity id.
	 */
	private static String MESSAGE_RECEIVE_FILE = "messageReceive";
	/**
	 * This is the same key text as the file name above, but it is stored inside the per-account
	 * file, so it does not clash with the per-activity entries.
	 */
	private static String SYNC_KEY = "messageReceive";
	private static String LAST_UPLOAD_KEY = "lastUploadTime";

	private static String FIRST_START_KEY = "FirstStart";

	public static void setLastUploadTime(long time) {
		CLApplication
				.getInstance()
				.getSharedPreferences(
						AppManager.instance.getAccountManager()
								.getAccount().getUid(),
						Context.MODE_PRIVATE).edit()
				.putLong(LAST_UPLOAD_KEY, time).commit();
	}

	public static void setMessageReceive(String activityId,
			boolean isMessageReceive) {
		CLApplication
				.getInstance()
				.getSharedPreferences(MESSAGE_RECEIVE_FILE,
						Context.MODE_PRIVATE).edit()
				.putBoolean(activityId, isMessageReceive).commit();
		// Tells the registered activity handlers, with code 199 and no payload, that a switch
		// changed.
		AppManager.instance.getActivityManager().notifyHandlers(199,
				null);
	}

	public static void setSyncEnabled(boolean isEnable) {
		CLApplication
				.getInstance()
				.getSharedPreferences(
						AppManager.instance.getAccountManager()
								.getAccount().getUid(),
						Context.MODE_PRIVATE).edit()
				.putBoolean(SYNC_KEY, isEnable).commit();
	}

	/**
	 * sync contacts or not
	 */
	public static boolean isSyncEnabled() {
		// Defaults to false, so sync is off for an account that never set it.
		return CLApplication
				.getInstance()
				.getSharedPreferences(
						AppManager.instance.getAccountManager()
								.getAccount().getUid(),
						Context.MODE_PRIVATE).getBoolean(SYNC_KEY, false);

	}
	
	public static boolean isMessageReceive(String activityId) {

		// The default is true: an activity with no stored entry receives messages.
		return CLApplication
				.getInstance()
				.getSharedPreferences(MESSAGE_RECEIVE_FILE,
						Context.MODE_PRIVATE).getBoolean(activityId,
						true);
	}

	public static long getLastUploadTime() {
		// Returns 0 when no upload time has been recorded.
		return CLApplication
				.getInstance()
				.getSharedPreferences(
						AppManager.instance.getAccountManager()
								.getAccount().getUid(),
						Context.MODE_PRIVATE).getLong(LAST_UPLOAD_KEY, 0);
	}

	public static void setPasswordFailed(boolean flag) {
		CLApplication
				.getInstance()
				.getSharedPreferences(
						AppManager.instance.getAccountManager()
								.getAccount().getUid(),
						Context.MODE_PRIVATE).edit()
				.putBoolean("setpasswdfailed", flag).commit();
	}

	public static boolean shouldNotify(String activityId) {
		boolean ret = CLApplication
				.getInstance()
				.getSharedPreferences(MESSAGE_RECEIVE_FILE,
						Context.MODE_PRIVATE).getBoolean(activityId,
						true);
		if (ret) {
			Activity2 a = ActivityQueries
					.queryActivity(activityId);
			// no notification for unknown activities or unjoined ones with reminder mode 2
			if (a == null || a.getReminder() == 2 && a.getCapacity() == 0) {
				ret = false;
			}
		}
		return ret;
	}

	public static boolean isFirstStart() {
		return CLApplication.getInstance()
				.getSharedPreferences(FIRST_START_KEY, Context.MODE_PRIVATE)
				.getBoolean(FIRST_START_KEY, true);
	}

	public static void clearFirstStart() {
		CLApplication.getInstance()
				.getSharedPreferences(FIRST_START_KEY, Context.MODE_PRIVATE)
				.edit().putBoolean(FIRST_START_KEY, false).commit();
	}

	public static boolean isPasswordFailed() {
		return CLApplication
				.getInstance()
				.getSharedPreferences(
						AppManager.instance.getAccountManager()
								.getAccount().getUid(),
						Context.MODE_PRIVATE).getBoolean("setpasswdfailed",
						false);
	}

}
