/*
 * Collects contacts in the order readContacts adds them; getContacts returns the live list, not a
 * copy.
 */
package com.renbevik.contacts;

import java.util.ArrayList;

public final class ContactList
{
	private ArrayList contacts = new ArrayList();

	public final ArrayList getContacts()
	{
		return this.contacts;
	}

	public final void addContact(Contact contact)
	{
		this.contacts.add(contact);
	}
}
