/*
 * Pairs a phone number with its type as the provider returned them; only the number can be read
 * back.
 */
package com.renbevik.contacts;

public final class PhoneNumber
{
	private String number;
	private String type;

	public PhoneNumber(String paramString1, String paramString2)
	{
		this.number = paramString1;
		this.type = paramString2;
	}

	public final String getNumber()
	{
		return this.number;
	}
}
