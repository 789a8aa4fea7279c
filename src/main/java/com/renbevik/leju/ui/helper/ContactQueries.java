/*
 * Looks up the signed-in account's contacts, its block list and the person info table through
 * content providers, filtering by the account's username as selfphone in most queries. Lookups by
 * uid short-circuit for the account's own uid, answering from the account object. Cursor-returning
 * methods leave closing to the caller; the others close what they open and return null, false or
 * an empty string when nothing matches.
 */
package com.renbevik.leju.ui.helper;

import android.content.ContentResolver;
import android.database.Cursor;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.circle.BlackListEntry;
import com.renbevik.leju.circle.Contact;

public final class ContactQueries {

	public static Cursor queryAllContacts() {
		ContentResolver cr = CLApplication.getInstance().getContentResolver();

		String[] selectionArgs = new String[] { AppManager
				.instance.getAccountManager().getAccount().getUsername() };
		// Rows with higher actived values come first, then names in sort_name order.
		return cr.query(Contact.contentUri, null,
				"selfphone = ? ", selectionArgs,
				"actived desc ,sort_name asc");
	}
	public static String getContactName(String uid){
		String str;
		// The user's own uid is answered from the account without a query. uid must not be null
		// because compareTo is called on it.
		if (AppManager.instance.getAccountManager().getAccount().getUid()
				.compareTo(uid) == 0) {
			str = AppManager.instance.getAccountManager().getAccount()
					.getName();
		} else {
			ContentResolver cr = CLApplication.getInstance()
					.getContentResolver();

			String[] projection = new String[] { "contact_name" };
			String[] selectionArgs = new String[] {
					AppManager.instance.getAccountManager().getAccount()
							.getUsername(), uid };

			// A contact row for this account wins; otherwise the name comes from the person info
			// table, and an empty string is returned if that has no row either.
			Cursor cursor = cr.query(Contact.contentUri, projection,
					"selfphone = ? AND uid = ? ", selectionArgs, null);

			if (cursor.moveToFirst()) {
				str = cursor.getString(0);
			} else {
				// fall back to the person info table
				cr = CLApplication.getInstance()
						.getContentResolver();
				String[] nselectionArgs = new String[] { uid };
				String[] nprojection = new String[] { "name" };
				String nselection = "uid = ? ";
				Cursor infoCursor = cr.query(UserInfo.PERSON_INFO_URI, nprojection, nselection,
						nselectionArgs, null);

				str = "";

				if (infoCursor.moveToFirst()) {
					str = infoCursor.getString(0);
				}
				infoCursor.close();
			}

			// The first cursor is closed only after the fallback, on both paths.
			cursor.close();
		}
		return str;
	}
	public static Cursor queryContactsByKeyword(String keyword) {
		ContentResolver cr = CLApplication.getInstance().getContentResolver();
		// The keyword is wrapped as %keyword%, so "li" matches names or numbers containing li
		// anywhere; a % or _ inside the keyword also acts as a LIKE wildcard.
		String[] selectionArgs = new String[] {
				AppManager.instance.getAccountManager().getAccount()
						.getUsername(), "%" + keyword + "%", "%" + keyword + "%" };

		return cr.query(Contact.contentUri, null,
				"selfphone = ? AND (contact_name like ? OR phoneNumber like ? )",
				selectionArgs, "sort_name asc");

	}

	public static Cursor queryCircleContacts(String circleId) {
		String selfPhone = AppManager.instance.getAccountManager()
				.getAccount().getUsername();
		ContentResolver cr = CLApplication.getInstance().getContentResolver();

		String[] selectionArgs = new String[] { selfPhone, circleId };

		// The subquery picks contact ids linked to the circle in circletocontact, then the outer
		// filter keeps those owned by this account.
		return cr.query(Contact.contentUri, null,
				"selfphone = ? AND _id IN (select contactId  from circletocontact where circleId = ? )",
				selectionArgs, "sort_name asc");
	}

	public static boolean hasContact(String uid) {
		boolean retVal = false;
		String selfPhone = AppManager.instance.getAccountManager()
				.getAccount().getUsername();
		ContentResolver cr = CLApplication.getInstance().getContentResolver();

		String[] selectionArgs = new String[] { selfPhone, uid };

		Cursor cursor = cr.query(Contact.contentUri, null, "selfphone = ? AND uid = ? ",
				selectionArgs, null);

		// Any matching row makes the result true; the row's contents are not read.
		if (cursor.moveToFirst()) {

			retVal = true;
		}
		cursor.close();

		return retVal;
	}

	public static boolean isBlocked(String uid) {
		boolean retVal = false;
		String selfPhone = AppManager.instance.getAccountManager()
				.getAccount().getUsername();
		ContentResolver cr = CLApplication.getInstance().getContentResolver();

		String[] selectionArgs = new String[] { selfPhone, uid };

		Cursor cursor = cr.query(BlackListEntry.contentUri, null, "selfphone = ? AND uid = ? ",
				selectionArgs, null);

		// Same check as hasContact, but against the block list provider.
		if (cursor.moveToFirst()) {

			retVal = true;
		}
		cursor.close();

		return retVal;
	}

	public static Contact getContact(String id) {
		Contact contact = null;
		String selfPhone = AppManager.instance.getAccountManager()
				.getAccount().getUsername();
		ContentResolver cr = CLApplication.getInstance().getContentResolver();

		String[] selectionArgs = new String[] { id };

		// Matches on _id alone; ownerId is then set from the current account's username, and
		// contactId to the id argument.
		Cursor cursor = cr.query(Contact.contentUri, null, "_id = ? ",
				selectionArgs, null);

		if (cursor.moveToFirst()) {
			contact = new Contact();
			contact.setName(cursor.getString(cursor
					.getColumnIndex("contact_name")));
			contact.setPhoneNumber(cursor.getString(cursor
					.getColumnIndex("phoneNumber")));
			contact.setContactId(id);
			// activated is read from actived, the same column queryAllContacts sorts by.
			contact.setActivated(cursor.getInt(cursor
					.getColumnIndex("actived")));

			contact.setUserId(cursor.getString(cursor
					.getColumnIndex("uid")));

			contact.setOwnerId(selfPhone);
		}
		cursor.close();

		return contact;
	}
	
	public static Contact getContactByUid(String uid){
		Contact contact = null;
		String selfPhone = AppManager.instance.getAccountManager()
				.getAccount().getUsername();
		ContentResolver cr = CLApplication.getInstance().getContentResolver();

		String[] selectionArgs = new String[] { selfPhone, uid };

		Cursor cursor = cr.query(Contact.contentUri, null, "selfphone = ? AND uid = ? ",
				selectionArgs, null);

		if (cursor.moveToFirst()) {
			contact = new Contact();
			contact.setName(cursor.getString(cursor
					.getColumnIndex("contact_name")));
			contact.setPhoneNumber(cursor.getString(cursor
					.getColumnIndex("phoneNumber")));
			// Here contactId is set to the uid argument, while getContact uses the _id it was
			// given.
			contact.setContactId(uid);
			contact.setActivated(cursor.getInt(cursor
					.getColumnIndex("actived")));

			contact.setUserId(cursor.getString(cursor
					.getColumnIndex("uid")));

			contact.setOwnerId(selfPhone);
		}
		cursor.close();

		return contact;
	}
	
	public static String getContactId(String uid) {
		
		String str = null;
		// For the account's own uid the username is returned in place of a row id; uid must not be
		// null because compareTo is called with it.
		if (AppManager.instance.getAccountManager().getAccount().getUid()
				.compareTo(uid) == 0) {
			str = AppManager.instance.getAccountManager().getAccount()
					.getUsername();
		} else {
			ContentResolver cr = CLApplication.getInstance()
					.getContentResolver();

			String[] projection = new String[] { "_id" };
			String[] selectionArgs = new String[] {
					AppManager.instance.getAccountManager().getAccount()
							.getUsername(), uid };

			Cursor cursor = cr.query(Contact.contentUri, projection,
					"selfphone = ? AND uid = ? ", selectionArgs, null);
			// The result stays null when the account has no contact with that uid.
			if (cursor.moveToFirst()) {
				str = cursor.getString(0);
			}
			cursor.close();

		}
		return str;
	}
}
