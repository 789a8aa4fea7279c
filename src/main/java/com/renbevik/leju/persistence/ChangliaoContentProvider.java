/*
 * Exposes the app's SQLite database changliao.db through a ContentProvider, mapping each path
 * under one authority to the table of the same name. A static UriMatcher turns a URI into an
 * integer code. insert, bulkInsert, delete, update and query each switch on that code and hand the
 * caller's values, selection and sort order straight to SQLiteDatabase. onCreate must run before
 * any of them, because it creates the DatabaseHelper they all open. For insert, bulkInsert, delete
 * and update, a URI matching no path falls to a default branch that writes nothing.
 */
package com.renbevik.leju.persistence;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.ServerConfig;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.chat.Message2;
import com.renbevik.leju.circle.BlackListEntry;
import com.renbevik.leju.circle.Circle;
import com.renbevik.leju.circle.CircleContactLink;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.circle.InvitationUris;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.ActivityContact;
import com.renbevik.leju.share.Comment;

public class ChangliaoContentProvider extends ContentProvider {

	/**
	 * Created in onCreate; every operation takes its database handle from it.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Maps the paths registered in the static block to the codes below. Anything else yields
	 * NO_MATCH (-1) and reaches each switch's default branch.
	 */
	private static final UriMatcher uriMatcher;

	private static final int CONTACT = 1;
	private static final int CIRCLETOCONTACT = 2;
	private static final int CIRCLE = 3;
	private static final int ACTIVITYTOCONTACT = 4;
	private static final int ACTIVITY = 5;
	private static final int COMMENT = 6;
	private static final int CHATMESSAGE = 7;
	private static final int ACCOUNT = 8;
	private static final int SYSTEM_CONFIG = 9;
	private static final int PERSON = 10;
	private static final int BLACK = 11;
	private static final int INVITATION = 12;

	/**
	 * Must equal the authority in each model class's content URI, e.g. AccountInfo.accountUri, or
	 * those URIs will not match.
	 */
	public static final String AUTHORITY = "com.renbevik.changliao.contentprovider";

	static {
		// Only exact paths are registered, with no "#" id pattern, so a URI carrying a row id such
		// as .../contact/5 matches nothing.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "contact", CONTACT);
		uriMatcher.addURI(AUTHORITY, "circle", CIRCLE);
		uriMatcher.addURI(AUTHORITY, "message",
				CHATMESSAGE);
		uriMatcher.addURI(AUTHORITY, "activity", ACTIVITY);
		uriMatcher.addURI(AUTHORITY, "comment", COMMENT);
		uriMatcher.addURI(AUTHORITY, "circletocontact",
				CIRCLETOCONTACT);
		uriMatcher.addURI(AUTHORITY, "activitytocontact",
				ACTIVITYTOCONTACT);
		uriMatcher.addURI(AUTHORITY, "account",
				ACCOUNT);
		// Matching is case-sensitive, so this path must keep the "SystemConfig" casing.
		uriMatcher.addURI(AUTHORITY, "SystemConfig",
				SYSTEM_CONFIG);
		uriMatcher.addURI(AUTHORITY, "personinfo",
				PERSON);
		uriMatcher.addURI(AUTHORITY, "black",
				BLACK);
		uriMatcher.addURI(AUTHORITY, "invitation",
				INVITATION);

	}

	/**
	 * Writes all rows inside one transaction, so they are committed together when endTransaction
	 * runs after setTransactionSuccessful.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		switch (uriMatcher.match(uri)) {

		case CONTACT:
			for (ContentValues value : values) {
				db.insert("contact", "_id", value);
			}
			break;
		case CIRCLE:
			for (ContentValues value : values) {
				db.insert("circle", "circleId", value);
			}
			break;
		case CIRCLETOCONTACT:
			for (ContentValues value : values) {
				db.insert("circletocontact",
						"circlecontactId", value);
			}
			break;

		// activitytocontact, activity and personinfo use replace, so a row clashing with an
		// existing unique key overwrites it. The other tables use insert, where a clash makes that
		// row fail with -1 and no exception.
		case ACTIVITYTOCONTACT:
			for (ContentValues value : values) {
				db.replace("activitytocontact",
						"_id", value);
			}
			break;
		case ACTIVITY:
			for (ContentValues value : values) {
				db.replace("activity", "_id",
						value);
			}
			break;

		case COMMENT:
			for (ContentValues value : values) {
				db.insert("comment", "_id", value);
			}
			break;

		case CHATMESSAGE:
			for (ContentValues value : values) {
				db.insert("message", "_id",
						value);
			}
			break;
		case ACCOUNT:
			for (ContentValues value : values) {
				db.insert("account", "selfphone",
						value);
			}
			break;
		case SYSTEM_CONFIG:
			for (ContentValues value : values) {
				db.insert("SystemConfig", "selfphone",
						value);
			}
			break;
		case PERSON:
			for (ContentValues value : values) {
				db.replace("personinfo", "uid", value);
			}
			break;
		case BLACK:
			for (ContentValues value : values) {
				db.insert("black", "uid", value);
			}
			break;
		case INVITATION:
			for (ContentValues value : values) {
				db.insert("invitation", "_id", value);
			}
			break;
		default:
			break;
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// Returns the count of values passed in, not of rows written: failed rows, or every row
		// for an unmatched URI, are still counted.
		return values.length;
	}

	/**
	 * Returns the number of deleted rows, or 0 for an unmatched URI. A null selection makes
	 * SQLiteDatabase.delete remove every row of the table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case CONTACT:
			result = db.delete("contact", selection,
					selectionArgs);
			break;
		case CIRCLE:
			result = db.delete("circle", selection,
					selectionArgs);
			break;
		case CIRCLETOCONTACT:
			result = db.delete("circletocontact",
					selection, selectionArgs);
			break;
		case ACTIVITYTOCONTACT:
			result = db.delete("activitytocontact",
					selection, selectionArgs);
			break;
		case ACTIVITY:
			result = db.delete("activity", selection,
					selectionArgs);
			break;
		case COMMENT:
			result = db.delete("comment", selection,
					selectionArgs);
			break;
		case CHATMESSAGE:
			result = db.delete("message", selection,
					selectionArgs);
			break;
		case ACCOUNT:
			result = db.delete("account", selection,
					selectionArgs);
			break;
		case SYSTEM_CONFIG:
			result = db.delete("SystemConfig", selection,
					selectionArgs);
			break;
		case PERSON:
			result = db.delete("personinfo", selection,
					selectionArgs);
			break;
		case INVITATION:
			result = db.delete("invitation", selection,
					selectionArgs);
			break;
		case BLACK:
			result = db.delete("black", selection,
					selectionArgs);
			break;

		default:
			break;
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return "";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri result = null;
		switch (uriMatcher.match(uri)) {
		case CONTACT:
			// The second argument is SQLite's nullColumnHack: when values is empty, this column is
			// written as NULL so that a row can still be inserted.
			long id = db.insert("contact", "_id", values);
			if (id > 0)
				result = ContentUris.withAppendedId(Contact.contentUri, id);
			break;
		case CIRCLE:
			long id1 = db.insert("circle", "circleId", values);
			Log.i("sql", "id:" + id1);
			if (id1 > 0) {
				result = ContentUris.withAppendedId(Circle.contentUri, id1);
				Log.i("sql", "insert circle success.");
			}
			break;
		case CIRCLETOCONTACT:
			long id2 = db.insert("circletocontact",
					"circlecontactId", values);
			if (id2 > 0)
				result = ContentUris.withAppendedId(CircleContactLink.contentUri,
						id2);
			break;
		case ACTIVITYTOCONTACT:
			long id3 = db.insert("activitytocontact",
					"_id", values);
			if (id3 > 0)
				result = ContentUris.withAppendedId(
						ActivityContact.contentUri, id3);
			break;
		case ACTIVITY:
			long id4 = db.insert("activity", "_id", values);
			Log.i("sql", "id:" + id4);
			if (id4 > 0) {
				result = ContentUris.withAppendedId(Activity2.contentUri, id4);
				Log.i("sql", "insert activity success");
			}
			break;
		case COMMENT:
			long id5 = db.insert("comment", "_id", values);
			if (id5 > 0)
				result = ContentUris.withAppendedId(Comment.contentUri, id5);
			break;
		case CHATMESSAGE:
			long id6 = db.insert("message", "_id", values);
			if (id6 > 0)
				result = ContentUris.withAppendedId(Message2.CONTENT_URI, id6);
			break;
		case ACCOUNT:
			long id7 = db.insert("account", "selfphone", values);
			Log.i("sql", "id:" + id7);
			if (id7 > 0) {
				result = ContentUris.withAppendedId(AccountInfo.accountUri, id7);
				Log.i("sql", "insert account success.");
			}
			break;
		case SYSTEM_CONFIG:
			long id8 = db.insert("SystemConfig", "selfphone", values);
			if (id8 > 0)
				result = ContentUris.withAppendedId(ServerConfig.contentUri, id8);
			break;
		case PERSON:
			long id9 = db.insert("personinfo", "uid", values);
			if (id9 > 0)
				result = ContentUris.withAppendedId(UserInfo.PERSON_INFO_URI, id9);
			break;
		case INVITATION:
			long id10 = db.insert("invitation", "_id", values);
			if (id10 > 0)
				result = ContentUris.withAppendedId(InvitationUris.contentUri, id10);
			break;
		case BLACK:
			long id11 = db.insert("black", "uid",values);
			if (id11 >0)
				result = ContentUris.withAppendedId(BlackListEntry.contentUri, id11);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Only builds the helper for changliao.db; returning true reports that the provider loaded.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext(), "changliao.db");
		return true;
	}

	/**
	 * Resolves the table name from the URI, then runs one query with the caller's projection,
	 * selection, arguments and sort order, and no grouping, having or limit.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String tableName = null;
		String orderBy = sortOrder;
		switch (uriMatcher.match(uri)) {
		case CONTACT:
			tableName = "contact";
			break;
		case CIRCLE:
			tableName = "circle";
			break;
		case CIRCLETOCONTACT:
			tableName = "circletocontact";
			break;
		case ACTIVITYTOCONTACT:
			tableName = "activitytocontact";
			break;
		case ACTIVITY:
			tableName = "activity";
			break;
		case COMMENT:
			tableName = "comment";
			break;
		case CHATMESSAGE:
			tableName = "message";
			break;
		case ACCOUNT:
			tableName = "account";
			break;
		case SYSTEM_CONFIG:
			tableName = "SystemConfig";
			break;
		case BLACK:
			tableName = "black";
			break;
		case PERSON:
			tableName = "personinfo";
			break;
		case INVITATION:
			tableName = "invitation";
			break;
		default:
			orderBy = null;
			break;
		}
		// Reads use the writable handle as well, so one helper serves queries and writes.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(tableName, projection, selection,
				selectionArgs, null, null, orderBy, null);
		// Ties the cursor to the requested URI, so a notifyChange on that URI through the
		// ContentResolver reaches observers of this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Returns the number of updated rows, or 0 for an unmatched URI. A null selection updates
	 * every row of the table.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = 0;
		switch (uriMatcher.match(uri)) {
		case CONTACT:
			result = db.update("contact", values, selection,
					selectionArgs);
			break;
		case CIRCLE:
			result = db.update("circle", values, selection,
					selectionArgs);
			break;
		case CIRCLETOCONTACT:
			result = db.update("circletocontact", values,
					selection, selectionArgs);
			break;
		case ACTIVITYTOCONTACT:
			result = db.update("activitytocontact", values,
					selection, selectionArgs);
			break;
		case ACTIVITY:
			result = db.update("activity", values, selection,
					selectionArgs);
			break;
		case COMMENT:
			result = db.update("comment", values, selection,
					selectionArgs);
			break;
		case CHATMESSAGE:
			result = db.update("message", values, selection,
					selectionArgs);
			break;
		case ACCOUNT:
			result = db.update("account", values, selection,
					selectionArgs);
			break;
		case SYSTEM_CONFIG:
			result = db.update("SystemConfig", values, selection,
					selectionArgs);
			break;
		case PERSON:
			result = db.update("personinfo", values, selection,
					selectionArgs);
			break;
		case BLACK:
			result = db.update("black", values, selection,
					selectionArgs);
			break;
		case INVITATION:
			result = db.update("invitation", values, selection,
					selectionArgs);
			break;

		default:
			break;
		}
		return result;
	}

}
