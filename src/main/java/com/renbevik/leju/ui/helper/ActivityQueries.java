/*
 * Reads activities, their messages and their participants from content providers, scoping every
 * query to the signed-in account's username. Methods returning a Cursor leave it open for the
 * caller to close, while queryActivity, getLatestCreateTime and getJoinedUids close their own.
 * getLatestCreateTime relies on the createtime desc ordering of queryAllActivities, and
 * getJoinedUids turns participant uids into names through ContactQueries.
 */
package com.renbevik.leju.ui.helper;

import android.content.ContentResolver;
import android.database.Cursor;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.chat.Message2;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.ActivityContact;

public final class ActivityQueries
{

	public static Cursor queryMessages(String id) {
		ContentResolver cr = CLApplication.getInstance().getContentResolver();
		// The account username and the id fill the two ? placeholders in order, so the values are
		// bound rather than spliced into the SQL text.
		String[] selectionArgs = new String[] { AppManager.instance.getAccountManager().getAccount().getUsername(), id };
		return cr.query(Message2.CONTENT_URI, null, "account = ? AND activityId = ?", selectionArgs, null);
	}

	public static Cursor queryAllActivities()
	{
		ContentResolver contentResolver = CLApplication.getInstance().getContentResolver();
		String phone = AppManager.instance.getAccountManager().getAccount().getUsername();
		// isactivity = "1" keeps only rows marked as activities, listed newest first by
		// createtime.
		String[] selectionArgs = new String[]{phone, "1"};
		Cursor cursor = contentResolver.query(Activity2.contentUri, null, "account = ? AND isactivity = ?",
				selectionArgs, "createtime desc ");
		return cursor;
	}

	public static Activity2 queryActivity(String id)
	{
		Activity2 activity = null;
		ContentResolver contentResolver = CLApplication.getInstance().getContentResolver();
		String phone = AppManager.instance.getAccountManager().getAccount().getUsername();
		Cursor cursor = contentResolver.query(Activity2.contentUri, null, "account = ? AND _id = ? AND isactivity = ?",
				new String[]{phone, id, "1"}, null);
		// Returns null when no row matches; only the first row is read if there are several.
		if (cursor.moveToFirst())
		{
			activity = new Activity2();
			// The id comes from the argument rather than a column, and kind is always 1 here
			// because the query only matches isactivity = 1.
			activity.setActivityIdValue(id);
			int kind = cursor.getInt(cursor.getColumnIndex("isactivity"));
			activity.setKind(kind);
			// Each value is fetched by column name and handed to the setter that follows it, so
			// renaming a column in the provider means changing the string here; getColumnIndex
			// returns -1 for an absent column, and reading index -1 throws.
			long timestamp = cursor.getLong(cursor.getColumnIndex("createtime"));
			activity.setTimestampValue(timestamp);
			String place = cursor.getString(cursor.getColumnIndex("address"));
			activity.setActivityPlace(place);
			String content = cursor.getString(cursor.getColumnIndex("content"));
			activity.setContent(content);
			long time = cursor.getLong(cursor.getColumnIndex("time"));
			activity.setActivityTime(time);
			time = cursor.getLong(cursor.getColumnIndex("endTime"));
			activity.setActivityEndTime(time);
			String name = cursor.getString(cursor.getColumnIndex("version"));
			activity.setOrganizerName(name);
			phone = cursor.getString(cursor.getColumnIndex("uid"));
			activity.setOrganizer(phone);
			String organizer = cursor.getString(cursor.getColumnIndex("invitor"));
			activity.setTitle(organizer);
			int commentCount = cursor.getInt(cursor.getColumnIndex("numofcomment"));
			activity.setFlag(commentCount);
			int likeCount = cursor.getInt(cursor.getColumnIndex("numoflike"));
			activity.setLikeCount(likeCount);
			int status = cursor.getInt(cursor.getColumnIndex("numofread"));
			activity.setStatus(status);
			int unreadCount = cursor.getInt(cursor.getColumnIndex("numofjoin"));
			activity.setCommentCount(unreadCount);
			int maxMembers = cursor.getInt(cursor.getColumnIndex("canForward"));
			activity.setMaxMembers(maxMembers);
			int capacity = cursor.getInt(cursor.getColumnIndex("hasJoined"));
			activity.setCapacity(capacity);
			int permission = cursor.getInt(cursor.getColumnIndex("hasRead"));
			activity.setPermission(permission);
			int joinedCount = cursor.getInt(cursor.getColumnIndex("hasLiked"));
			activity.setJoinedCount(joinedCount);
			String description = cursor.getString(cursor.getColumnIndex("account"));
			activity.setDescription(description);
			description = cursor.getString(cursor.getColumnIndex("imageThumb"));
			// imageThumb and image are stored as strings and turned into lists by
			// StringUtils.parseImageList.
			activity.setAttachments(StringUtils.parseImageList(description));
			String imagesAddress = cursor.getString(cursor.getColumnIndex("image"));
			activity.setImageAddress(StringUtils.parseImageList(imagesAddress));
			maxMembers = cursor.getInt(cursor.getColumnIndex("canForward"));
			activity.setMaxMembers(maxMembers);
			int repeat = cursor.getInt(cursor.getColumnIndex("numoflimit"));
			activity.setRepeat(repeat);
			int isPublic = cursor.getInt(cursor.getColumnIndex("ispublic"));
			activity.setReminder(isPublic);
			String title = cursor.getString(cursor.getColumnIndex("title"));
			activity.setRemark(title);

		}
		cursor.close();
		return activity;
	}

	public static long getLatestCreateTime()
	{
		Cursor cursor = queryAllActivities();
		long time = 0;
		// With no activities the result stays 0.
		if (cursor.moveToFirst())
		{
			time = cursor.getLong(cursor.getColumnIndex("createtime"));
		}
		cursor.close();
		return time;
	}

	public static String getJoinedUids(String activityId)
	{
		String self = AppManager.instance.getAccountManager().getAccount().getUsername();
		ContentResolver contentResolver = CLApplication.getInstance().getContentResolver();
		String[] selectionArgs = new String[]{self, activityId};

		Cursor cursor = contentResolver.query(ActivityContact.contentUri, null,
				"selfphone = ? AND activityId = ? ", selectionArgs, null);
		StringBuilder itemData = new StringBuilder();
		// Each row's uid is resolved to a name by ContactQueries.getContactName, which may run one
		// or two more queries per row, and a comma follows every name.
		if (cursor.moveToFirst())
		{
			do
			{
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String contactName = ContactQueries.getContactName(uid);
				itemData.append(contactName);
				itemData.append(",");
			} while (cursor.moveToNext());
		}
		cursor.close();
		int length = itemData.length();
		// Drops the trailing comma: names "A" and "B" give "A,B," of length 4, which becomes
		// "A,B"; no rows give an empty string.
		if (length > 1)
		{
			itemData.delete(length - 1, length);
		}
		return itemData.toString();
	}

	public static Cursor queryJoinedUsers(String activityId)
	{
		String self = AppManager.instance.getAccountManager().getAccount().getUsername();
		ContentResolver cr = CLApplication.getInstance().getContentResolver();
		// isjoined = "1" here and "0" in queryUnjoinedUsers, so rows holding any other value
		// appear in neither.
		String[] selectionArgs = new String[]{self, activityId, "1"};
		Cursor cursor = cr.query(ActivityContact.contentUri, null,
				"selfphone = ? AND activityId = ? AND isjoined = ?", selectionArgs,
				null);
		return cursor;
	}

	public static Cursor queryUnjoinedUsers(String activityId)
	{
		String self = AppManager.instance.getAccountManager().getAccount().getUsername();
		ContentResolver cr = CLApplication.getInstance().getContentResolver();
		String[] selectionArgs = new String[]{self, activityId, "0"};
		Cursor cursor = cr.query(ActivityContact.contentUri, null,
				"selfphone = ? AND activityId = ? AND isjoined = ?",
				selectionArgs, null);
		return cursor;
	}

	/**
	 * Participants whose uid differs from the account's own uid (getUid()). The caller must close
	 * the cursor.
	 */
	public static Cursor queryOtherUsers(String activityId)
	{
		Cursor cursor;
		String self = AppManager.instance.getAccountManager().getAccount()
				.getUsername();
		String creator = AppManager.instance.getAccountManager().getAccount()
				.getUid();
		ContentResolver cr = CLApplication.getInstance().getContentResolver();
		String[] selectionArgs = new String[] { self, activityId, creator };
		cursor = cr.query(ActivityContact.contentUri, null,
				"selfphone = ? AND activityId = ? AND uid <> ?", selectionArgs,
				null);
		return cursor;
	}

	// Parses the last six characters of the code as a base-32 number.
	public static int decodeBase32Tail(String code)
	{
		// The code needs at least six characters or substring throws; e.g. "ab000010" keeps
		// "000010", which is 32. Six base-32 digits top out at 32^6 - 1 = 1073741823, so the
		// result fits in an int; letters a to v in either case count as digits 10 to 31, and
		// anything else makes parseInt throw NumberFormatException.
		String s = code.substring(code.length() - 6, code.length());
		int number = Integer.parseInt(s, 32);
		return number;
	}
}
