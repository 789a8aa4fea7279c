package com.renbevik.leju.ui.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.util.StringUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static maps shared by every caller, keyed by picture file name.
 */
public final class AvatarCache {

	private static HashMap bitmapCache = new HashMap();

	private static ArrayList missingFiles = new ArrayList();

	/**
	 * The signed-in user's picture name comes from the account; other users are looked up in the
	 * person info table. If there is no row, the name stays empty and the result is null.
	 */
	public static Bitmap loadAvatar(String uid) {
		Bitmap bitmap;
		if (uid.compareTo(AppManager.instance.getAccountManager()
				.getAccount().getUid()) == 0) {
			bitmap = loadCachedBitmap(AppManager.instance
					.getAccountManager().getAccount().getPortraitId());
		} else {
			ContentResolver cr = CLApplication.getInstance()
					.getContentResolver();

			String[] selectionArgs = new String[] { uid };
			String[] projection = new String[] { "head" };
			String where = "uid = ? ";
			Cursor cursor = cr.query(UserInfo.PERSON_INFO_URI, projection, where,
					selectionArgs, null);

			String picName = "";

			if (cursor.moveToFirst()) {
				picName = cursor.getString(0);
			}
			cursor.close();
			bitmap = loadCachedBitmap(picName);
		}
		return bitmap;
	}

	private static Bitmap loadCachedBitmap(String picName) {
		Bitmap bitmap = null;
		if (StringUtils.isEmpty(picName))
			return null;

		// Soft references let the garbage collector drop bitmaps under memory pressure. A cleared
		// entry is then decoded again from photoDir.
		SoftReference ref = (SoftReference) bitmapCache.get(picName);

		if ((ref != null && ref.get() != null)) {
			bitmap = (Bitmap) ref.get();
		} else {
			bitmap = BitmapFactory.decodeFile(StorageManager.photoDir
					+ File.separator + picName);

			// request a missing picture only once
			if (bitmap == null && missingFiles.indexOf(picName) == -1) {
				missingFiles.add(picName);

				AppManager.instance.getShareManager()
						.downloadPersonHead(picName);

			}

			// A failed decode is stored as a reference to null. The next call decodes again
			// because ref.get() is null, but missingFiles stops a second downloadPersonHead.
			ref = new SoftReference(bitmap);
			bitmapCache.put(picName, ref);
		}

		return bitmap;
	}
}
