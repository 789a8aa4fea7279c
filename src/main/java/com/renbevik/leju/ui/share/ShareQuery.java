/*
 * Static helpers that read share and comment rows for the current account through the content
 * resolver, plus a shared toast. Every query filters on the account's username in the account
 * column and sorts by createtime, newest first. queryShares and queryByActivityId return open
 * cursors that the caller must close, while getActivityId and getShareList close their own cursor.
 */
package com.renbevik.leju.ui.share;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.Comment;
import com.renbevik.leju.share.ShareInfo;

import java.util.ArrayList;

public final class ShareQuery {
	/**
	 * A single toast is reused across calls, so quick messages replace its text instead of
	 * queueing. It is created with the first caller's context.
	 */
	private static Toast toast = null;

	/**
	 * 以分享时间降序查询当前用户所有非活动分享
	 */
	public static final Cursor queryShares() {
		AppManager appManager = AppManager.instance;
		AccountInfo account = appManager.getAccountManager().getAccount();
		
		CLApplication app = CLApplication.getInstance();
		ContentResolver contentResolver = app.getContentResolver();
		String where = "account = ? AND isactivity = ? AND uid = ?";
		String phone = account.getUsername();
		// Only rows whose uid equals the account's uid are returned.
		String uid = account.getUid();
		String isactivity = "0";
		// The values bind in order to the three placeholders in where: username, then '0' for
		// isactivity, then uid.
		String[] params = {phone, isactivity, uid};

		String orderBy = "createtime desc";
		Cursor cursor = contentResolver.query(Activity2.contentUri, null,
				where, params, orderBy);

		return cursor;
	}
	
	/**
	 * 以创建时间降序查询指定分享的所有评论
	 */
	public static final Cursor queryByActivityId(String activityId) {
		AppManager appManager = AppManager.instance;
		AccountInfo account = appManager.getAccountManager().getAccount();
		CLApplication app = CLApplication.getInstance();
		ContentResolver contentResolver = app.getContentResolver();
		String where = "account = ? AND activityId = ?";
		String phone = account.getUsername();
		String[] params = {phone, activityId};

		String orderBy = "createtime desc";
		Cursor cursor = contentResolver.query(Comment.contentUri, null,
				where, params, orderBy);

		return cursor;
	}
	
	/**
	 * Later calls ignore their context and only change the text of the first toast before showing
	 * it again.
	 */
	protected static void showToast(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else
			toast.setText(message);
		toast.show();
	}
	
	/**
	 * 查询指定记录所属的 activityId，找不到时返回 null
	 */
	public static final String getActivityId(String commentId) {
		AppManager appManager = AppManager.instance;
		AccountInfo account = appManager.getAccountManager().getAccount();
		CLApplication app = CLApplication.getInstance();
		ContentResolver contentResolver = app.getContentResolver();
		String where = "account = ? AND _id = ?";
		String phone = account.getUsername();
		String[] params = {phone, commentId};

		String orderBy = "createtime desc";
		// Only the first row is read, so if several rows share this _id, the activityId of the
		// newest one is returned.
		Cursor cursor = contentResolver.query(Comment.contentUri, null,
				where, params, orderBy);
		String activityid = null;
		// An empty result leaves activityid null, and the cursor is closed in both cases.
		if (cursor.moveToFirst()) {
		activityid = cursor.getString(cursor.getColumnIndex("activityId"));
		}
		cursor.close();
		return activityid;
	}
	
	/**
	 * 以分享时间降序查询账户下所有非活动分享
	 */
	public static final ArrayList getShareList() {
		AppManager appManager = AppManager.instance;
		AccountInfo account = appManager.getAccountManager().getAccount();
		CLApplication app = CLApplication.getInstance();
		ContentResolver contentResolver = app.getContentResolver();
		// Unlike queryShares, there is no uid filter, so shares from every uid stored under this
		// account are included.
		String where = "account = ? AND isactivity = ?";
		String phone = account.getUsername();

		String isactivity = "0";
		String[] params = {phone, isactivity};

		String orderBy = "createtime desc";
		Cursor cursor = contentResolver.query(Activity2.contentUri,null,
				where, params, orderBy);
		ArrayList resultlist = new ArrayList();
		// An empty result gives an empty list, never null.
		if (cursor.moveToFirst()) {
			do {
				ShareInfo info = new ShareInfo();
				// Each column goes to the setter named here, which is not always the one with the
				// same name: _id goes to setThumbUrl, uid to setShareId, createtime to
				// setTimestamp and ncma to setRank. Readers of these objects must use this
				// mapping; for example, LoadMoreFooter pages by getTimestamp.
				info.setThumbUrl(cursor.getString(cursor.getColumnIndex("_id")));
				info.setType(cursor.getInt(cursor.getColumnIndex("isactivity")));
				info.setContent(cursor.getString(cursor.getColumnIndex("content")));
				info.setTimestamp(cursor.getLong(cursor.getColumnIndex("createtime")));
				info.setShareId(cursor.getString(cursor.getColumnIndex("uid")));
				info.setCount(cursor.getInt(cursor.getColumnIndex("numoflike")));
				info.setStatus(cursor.getInt(cursor.getColumnIndex("numofcomment")));
				info.setLevel(cursor.getInt(cursor.getColumnIndex("numofread")));
				info.setLikes(cursor.getInt(cursor.getColumnIndex("hasRead")));
				info.setVisits(cursor.getInt(cursor.getColumnIndex("hasLiked")));
				info.setTitle(cursor.getString(cursor.getColumnIndex("account")));
				info.setDescription(cursor.getString(cursor.getColumnIndex("image")));
				info.setExtra(cursor.getString(cursor.getColumnIndex("imageThumb")));
				info.setRank(cursor.getInt(cursor.getColumnIndex("ncma")));
				resultlist.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return resultlist;
	}

}
