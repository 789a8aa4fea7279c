package com.renbevik.leju.ui.helper;

import android.content.ContentResolver;
import android.database.Cursor;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.chat.Message2;

public final class ActivityQueries {

	/**
	 * Returns Message2 rows for the signed-in account and this activityId. The caller must close
	 * the cursor.
	 */
	public static Cursor queryActivity(String id) {
		ContentResolver cr = CLApplication.getInstance().getContentResolver();
		String[] selectionArgs = new String[] { AppManager.instance.getAccountManager().getAccount().getUsername(), id };
		return cr.query(Message2.CONTENT_URI, null, "account = ? AND activityId = ?", selectionArgs, null);
	}

}
