/*
 * Pairs an address string with its type, both kept as the provider returned them.
 */
package com.renbevik.contacts;

public final class EmailAddress
{
	private String address;
	private String type;

	public EmailAddress(String paramString1, String paramString2)
	{
		this.address = paramString1;
		this.type = paramString2;
	}
}
