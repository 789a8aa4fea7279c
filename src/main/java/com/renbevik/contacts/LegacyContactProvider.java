/*
 * Reads contacts and groups through the older Contacts provider. readContacts walks every person
 * row and, for each person, queries phones (only when a primary phone is set), email methods,
 * postal methods, IM methods and organizations, building one Contact from them. Values are stored
 * as read, with no trimming and no null replacement. readGroups returns every group, without a
 * member-count filter or a name cache.
 */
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
	 * Returns every email method row of the person as a data/type pair, or an empty list when the
	 * person has none.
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
	 * Uses the same pattern as queryEmails, but on the general ContactMethods table filtered by
	 * KIND_POSTAL. The data column holds the whole address as one string, which PostalAddress
	 * keeps as its formatted form.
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
		// There is no selection, so every person is read, including people with no phone.
		this.cursor = this.resolver.query(Contacts.People.CONTENT_URI, null, null, null, null);

		if (this.cursor.getCount() > 0)
		{
			Contact localContact;
			while (this.cursor.moveToNext())
			{
				localContact = new Contact();
				String contactId = this.cursor.getString(this.cursor.getColumnIndex("_id"));
				localContact.setId(contactId);
				localContact.setDisplayName(this.cursor.getString(this.cursor.getColumnIndex("display_name")));

				// primary_phone holds the id of the primary phone row, so any positive value means
				// the person has a phone. A person without one has a null value, which reads as 0.
				int primaryPhone = this.cursor.getInt(this.cursor.getColumnIndex("primary_phone"));
				if (primaryPhone > 0)
				{
					// When primaryPhone is 0, setPhoneNumbers never runs and the contact's phone
					// list stays null rather than empty.
					ArrayList phoneNumbers = new ArrayList();
					Cursor localCursor = this.resolver.query(Contacts.Phones.CONTENT_URI, null, "person = ?", new String[] { contactId }, null);

					while (localCursor.moveToNext())
					{
						String number = localCursor.getString(localCursor.getColumnIndex("number"));
						String type = localCursor.getString(localCursor.getColumnIndex("type"));
						phoneNumbers.add(new PhoneNumber(number, type));
					}
					localCursor.close();
					localContact.setPhoneNumbers(phoneNumbers);
				}
				localContact.setEmails(queryEmails(contactId));
				ArrayList notes = new ArrayList();
				// Notes come from the person row itself, so this list always holds exactly one
				// element, which may be null.
				notes.add(this.cursor.getString(this.cursor.getColumnIndex("notes")));
				localContact.setNotes(notes);

				localContact.setAddresses(queryPostalAddresses(contactId));

				ArrayList imAccounts = new ArrayList();
				// IM accounts sit in the same ContactMethods table as postal addresses; the kind
				// argument tells them apart.
				String[] arrayOfString2 = { contactId , String.valueOf(Contacts.KIND_IM)};
				Cursor localCursor3 = this.resolver.query(Contacts.ContactMethods.CONTENT_URI, null, "person = ? AND kind = ?", arrayOfString2, null);
				// Only the first IM row is used, and only when its data is non-empty.
				if (localCursor3.moveToFirst())
				{
					String account = localCursor3.getString(localCursor3.getColumnIndex("data"));
					String type = localCursor3.getString(localCursor3.getColumnIndex("type"));
					if (account.length() > 0)
						imAccounts.add(new ImAccount(account, type));
				}
				localCursor3.close();
				localContact.setImAccounts(imAccounts);

				// Starts with an empty company and title. A person with no organization row, or
				// with an empty company, therefore still gets an Organization whose fields are
				// both "".
				Organization localOrganization = new Organization();
				localCursor3 = this.resolver.query(Contacts.Organizations.CONTENT_URI, null, "person = ?", new String[] { contactId }, null);
				if (localCursor3.moveToFirst())
				{
					String orgName = localCursor3.getString(localCursor3.getColumnIndex("company"));
					String title = localCursor3.getString(localCursor3.getColumnIndex("title"));

					if (orgName != null && orgName.length() > 0)
					{
						localOrganization.setCompany(orgName);
						// The title is kept only together with a non-empty company, so a title on
						// its own is dropped.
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
		// Every group row is returned, with its name as stored, which can be null.
		Cursor cursorLoop = this.resolver.query(Contacts.Groups.CONTENT_URI, null, null, null, null);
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
