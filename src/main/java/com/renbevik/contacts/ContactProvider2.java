/*
 * Reads contacts and groups through the ContactsContract provider. readContacts keeps only
 * contacts that have a phone number, and runs two further queries for each one: one for its phone
 * rows and one, through queryGroups, for its group-membership rows. Group names come from a map
 * that the first readGroups call creates and fills. queryGroups triggers that call when no map
 * exists yet, and later readGroups calls leave the map as it is.
 */
package com.renbevik.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import com.renbevik.leju.provider.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactProvider2 extends ContactProvider
{
	private Cursor cursor;
	private ContentResolver resolver;
	/**
	 * Null until the first readGroups call. It maps a group row id to its title and holds only
	 * groups whose summary count was non-zero at that first call.
	 */
	private HashMap groupNames = null;

	/**
	 * Returns one Group per membership row of the contact, in cursor order. A null group id
	 * becomes "", and an id missing from the name map gets the name "". For example, a membership
	 * in group 7, which readGroups skipped as empty, yields Group("7", "").
	 */
	private ArrayList queryGroups(String contactId)
	{	
		ArrayList groupList = new ArrayList();

		String mimeType = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
		String selection = "contact_id = ? AND mimetype = ?";

		String[] selectionArgs = new String[] { contactId, mimeType };

		Cursor cursorLoop = this.resolver.query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null);
		if (cursorLoop.moveToFirst())
		{
			do
			{
				String gId = cursorLoop.getString(cursorLoop.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
				if (gId == null)
				{
					gId = "";
				}
				// Group names are cached by readGroups()
				if (this.groupNames == null)
				{
					readGroups();
				}
				String groupName = (String) this.groupNames.get(gId);
				if (groupName == null)
					groupName = "";
				Group group = new Group(gId.trim(), groupName.trim());
				groupList.add(group);
			}
			while (cursorLoop.moveToNext());
		}
		cursorLoop.close();
		return groupList;
	}

	@Override
	public final void setContentResolver(ContentResolver contentResolver)
	{
		this.resolver = contentResolver;
	}

	@Override
	public final ContactList readContacts()
	{
		ContactList contactList = new ContactList();
		// The selection keeps only rows whose has_phone_number is 1, so contacts without phones
		// never reach the returned list.
		this.cursor = this.resolver.query(ContactsContract.Contacts.CONTENT_URI, null, "has_phone_number = ?", new String[] { Integer.toString(1) }, null);
		if (this.cursor.getCount() > 0)
		{
			while (this.cursor.moveToNext())
			{
				Contact contact = new Contact();
				String contactId = this.cursor.getString(this.cursor.getColumnIndex("_id"));
				contact.setId(contactId);
				contact.setDisplayName(this.cursor.getString(this.cursor.getColumnIndex("display_name")));

				ArrayList phoneNumberList = new ArrayList();
				String[] selectionArgs = { contactId };
				Cursor cursor2 = this.resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ? ", selectionArgs, null);
				while (cursor2.moveToNext())
				{
					// For a Phone row, data1 holds the number and data2 its type code. Null values
					// become "" and both are trimmed.
					String phoneNumber = cursor2.getString(cursor2.getColumnIndex("data1"));
					String type = cursor2.getString(cursor2.getColumnIndex("data2"));
					if (phoneNumber == null)
						phoneNumber = "";
					if (type == null)
						type = "";

					phoneNumberList.add(new PhoneNumber(phoneNumber.trim(), type.trim()));
				}
				cursor2.close();
				contact.setPhoneNumbers(phoneNumberList);

				contact.setGroups(queryGroups(contactId));
				contactList.addContact(contact);
			}
		}
		return contactList;
	}

	/**
	 * Returns only groups with at least one member. Names here are not trimmed, unlike the names
	 * queryGroups builds from the map.
	 */
	@Override
	public final GroupList readGroups()
	{
		// Records whether this call created the name map; only that call fills it.
		boolean groupNamesInit = false;
		if (this.groupNames == null)
		{
			this.groupNames = new HashMap();
			groupNamesInit = true;
		}
		GroupList gList = new GroupList();
		// The summary URI adds summ_count, the member count of each group, which decides below
		// whether a group is kept.
		Cursor cursorLoop = this.resolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI, null, null, null, null);
		if (cursorLoop.getCount() > 0)
		{
			while (cursorLoop.moveToNext())
			{
				String groupId = cursorLoop.getString(cursorLoop.getColumnIndex("_id"));
				String name = cursorLoop.getString(cursorLoop.getColumnIndex("title"));
				if (name == null)
					name = "";
				int contactCount = cursorLoop.getInt(cursorLoop.getColumnIndex("summ_count"));
				Logger.log("contactCount--->" + contactCount);
				Group group = new Group(groupId, name);
				// Only the first call fills the cache; empty groups are skipped
				if (contactCount != 0)
				{
					if (groupNamesInit)
						this.groupNames.put(groupId, name);
					
					gList.addGroup(group);
				}
			}
		}
		cursorLoop.close();
		return gList;
	}
}
