/*
 * Chooses and holds one contact reader for the process. The first getInstance call picks the
 * ContactsContract-based reader on API level Eclair and above, or the legacy Contacts reader
 * otherwise, and creates it by reflection. A ContentResolver has to be set before reading, because
 * both readers query through it.
 */
package com.renbevik.contacts;

import android.content.ContentResolver;
import android.os.Build;

public abstract class ContactProvider
{
	private static ContactProvider instance;

	public static ContactProvider getInstance()
	{
		if (instance == null)
		{
			// Picks the ContactsContract implementation where the API level allows it
			String provider;
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
				provider = ContactProvider2.class.getName();
			else
				provider = LegacyContactProvider.class.getName();
			try
			{
				instance = (ContactProvider)Class.forName(provider).asSubclass(ContactProvider.class).newInstance();
			}
			catch (Exception localException)
			{
				// If creation fails, instance stays null, so the next call tries again.
				throw new IllegalStateException(localException);
			}
		}
		return instance;
	}

	/**
	 * Must be set before readContacts or readGroups, which call query on this resolver.
	 */
	public abstract void setContentResolver(ContentResolver paramContentResolver);

	public abstract ContactList readContacts();

	public abstract GroupList readGroups();
}
