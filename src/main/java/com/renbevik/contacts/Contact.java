/*
 * Holds one contact as a provider reads it: an id, a display name, an organization, and raw lists
 * of addresses, emails, groups, IM accounts, notes and phone numbers. Providers fill each part
 * through its setter, and only the id, display name and phone numbers can be read back.
 */
package com.renbevik.contacts;

import java.util.ArrayList;

public final class Contact
{
	private ArrayList addresses;
	private ArrayList emails;
	private ArrayList groups;
	private ArrayList imAccounts;
	private ArrayList notes;
	private ArrayList phoneNumbers;
	private String displayName;
	private String id;
	private Organization organization;

	/**
	 * Only addresses starts as an empty list. Every other field stays null until its setter runs,
	 * so getPhoneNumbers returns null for a contact whose phones were never set.
	 */
	public Contact()
	{
		this.addresses = new ArrayList();
	}

	public final String getId()
	{
		return this.id;
	}

	public final void setOrganization(Organization paramOrganization)
	{
		this.organization = paramOrganization;
	}

	public final void setId(String paramString)
	{
		this.id = paramString;
	}

	public final void setImAccounts(ArrayList paramArrayList)
	{
		this.imAccounts = paramArrayList;
	}

	public final String getDisplayName()
	{
		return this.displayName;
	}

	public final void setDisplayName(String paramString)
	{
		this.displayName = paramString;
	}

	public final void setNotes(ArrayList paramArrayList)
	{
		this.notes = paramArrayList;
	}

	public final ArrayList getPhoneNumbers()
	{
		return this.phoneNumbers;
	}

	/**
	 * Replaces the list rather than adding to it, so the constructor's empty list is dropped.
	 */
	public final void setAddresses(ArrayList paramArrayList)
	{
		this.addresses = paramArrayList;
	}

	public final void setEmails(ArrayList paramArrayList)
	{
		this.emails = paramArrayList;
	}

	public final void setPhoneNumbers(ArrayList paramArrayList)
	{
		this.phoneNumbers = paramArrayList;
	}

	public final void setGroups(ArrayList paramArrayList)
	{
		this.groups = paramArrayList;
	}
}
