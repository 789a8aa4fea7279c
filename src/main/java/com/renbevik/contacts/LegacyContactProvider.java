package com.renbevik.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Contacts;

import java.util.ArrayList;

public class LegacyContactProvider extends ContactProvider
{
	private Cursor cursor;
	private ContentResolver resolver;

	/**
	 * Returns one entry per email row for the person id, or an empty list when there are none.
	 */
	private ArrayList queryEmails(String paramString)
	{
		ArrayList localArrayList = new ArrayList();
		Cursor localCursor = this.resolver.query(Contacts.ContactMethods.CONTENT_EMAIL_URI, null, "person = ?", new String[] { paramString }, null);
		while (localCursor.moveToNext())
		{
			localArrayList.add(new EmailAddress(localCursor.getString(localCursor.getColumnIndex("data")), localCursor.getString(localCursor.getColumnIndex("type"))));
		}
		localCursor.close();
		return localArrayList;
	}

	/**
	 * Postal addresses are ContactMethods rows filtered by the postal-address kind.
	 */
	private ArrayList queryPostalAddresses(String paramString)
	{
		ArrayList localArrayList = new ArrayList();
		String[] arrayOfString = { paramString, String.valueOf(Contacts.KIND_POSTAL) };
		Cursor localCursor = this.resolver.query(Contacts.ContactMethods.CONTENT_URI, null, "person = ? AND kind = ?", arrayOfString, null);
		while (localCursor.moveToNext())
		{
			String data = localCursor.getString(localCursor.getColumnIndex("data"));
			String type = localCursor.getString(localCursor.getColumnIndex("type"));
			localArrayList.add(new PostalAddress(data, type));
		}
		localCursor.close();
		return localArrayList;
	}

	@Override
	public final void setContentResolver(ContentResolver paramContentResolver)
	{
		this.resolver = paramContentResolver;
	}

	@Override
	public final ContactList readContacts()
	{
		ContactList localContactList = new ContactList();
		this.cursor = this.resolver.query(Contacts.People.CONTENT_URI, null, null, null, null);

		if (this.cursor.getCount() > 0)
		{
			Contact localContact;
			while (this.cursor.moveToNext())
			{
				localContact = new Contact();
				String columnIndexContactId = this.cursor.getString(this.cursor.getColumnIndex("_id"));
				localContact.setId(columnIndexContactId);
				String columnIndexName = this.cursor.getString(this.cursor.getColumnIndex("display_name"));
				localContact.setDisplayName(columnIndexName);

				// primary_phone holds the id of the primary phone row, so any positive value means
				// the person has a phone. A person without one has a null value, which reads as 0.
				int count = this.cursor.getInt(this.cursor.getColumnIndex("primary_phone"));
				if (count > 0)
				{
					// Without a primary phone, the contact's phone number list stays null.
					ArrayList localArrayList1 = new ArrayList();
					Cursor localCursor = this.resolver.query(Contacts.Phones.CONTENT_URI, null, "person = ?", new String[] { columnIndexContactId }, null);

					while (localCursor.moveToNext())
					{
						String str1 = localCursor.getString(localCursor.getColumnIndex("number"));
						String str2 = localCursor.getString(localCursor.getColumnIndex("type"));
						localArrayList1.add(new PhoneNumber(str1, str2));
					}
					localCursor.close();
					localContact.setPhoneNumbers(localArrayList1);
				}
				ArrayList localArrayList1 = queryEmails(columnIndexContactId);
				localContact.setEmails(localArrayList1);
				ArrayList localArrayList2 = new ArrayList();
				String str3 = this.cursor.getString(this.cursor.getColumnIndex("notes"));
				// The notes list always holds exactly one entry, which may be null.
				localArrayList2.add(str3);
				localContact.setNotes(localArrayList2);

				ArrayList localArrayList3 = queryPostalAddresses(columnIndexContactId);
				localContact.setAddresses(localArrayList3);

				ArrayList localArrayList4 = new ArrayList();
				String[] arrayOfString2 = { columnIndexContactId , String.valueOf(Contacts.KIND_IM)};
				Cursor localCursor3 = this.resolver.query(Contacts.ContactMethods.CONTENT_URI, null, "person = ? AND kind = ?", arrayOfString2, null);
				// Only the first IM row is used, and only when its data is non-empty.
				if (localCursor3.moveToFirst())
				{
					String str5 = localCursor3.getString(localCursor3.getColumnIndex("data"));
					String str6 = localCursor3.getString(localCursor3.getColumnIndex("type"));
					if (str5.length() > 0)
						localArrayList4.add(new ImAccount(str5, str6));
				}
				localCursor3.close();
				localContact.setImAccounts(localArrayList4);

				Organization localOrganization = new Organization();
				localCursor3 = this.resolver.query(Contacts.Organizations.CONTENT_URI, null, "person = ?", new String[] { columnIndexContactId }, null);
				// Only the first organization row is read. Company and title are copied only when
				// the company is non-empty; otherwise the empty defaults remain.
				if (localCursor3.moveToFirst())
				{
					String orgName = localCursor3.getString(localCursor3.getColumnIndex("company"));
					String title = localCursor3.getString(localCursor3.getColumnIndex("title"));

					if (orgName != null && orgName.length() > 0)
					{
						localOrganization.setCompany(orgName);
						localOrganization.setTitle(title);
					}
				}
				localCursor3.close();
				localContact.setOrganization(localOrganization);
				localContactList.addContact(localContact);
			}
		}
		return localContactList;
	}

	@Override
	public final GroupList readGroups()
	{
		GroupList localGroupList = new GroupList();
		Cursor cursorLoop = this.resolver.query(Contacts.Groups.CONTENT_URI, null, null, null, null);
		// When there are no group rows, the result is an empty GroupList.
		if (cursorLoop.getCount() > 0)
		{
			while (cursorLoop.moveToNext())
			{
				String groupId = cursorLoop.getString(cursorLoop.getColumnIndex("_id"));
				String name = cursorLoop.getString(cursorLoop.getColumnIndex("name"));
				localGroupList.addGroup(new Group(groupId, name));
			}
		}
		cursorLoop.close();
		return localGroupList;
	}
}
