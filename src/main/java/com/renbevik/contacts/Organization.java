/*
 * Holds a company and a title. Both start as "", so an organization that is never set has empty
 * fields rather than null ones.
 */
package com.renbevik.contacts;

public final class Organization
{
	private String company;
	private String title;

	public Organization()
	{
		this.company = "";
		this.title = "";
	}

	public final void setCompany(String paramString)
	{
		this.company = paramString;
	}

	public final void setTitle(String paramString)
	{
		this.title = paramString;
	}
}
