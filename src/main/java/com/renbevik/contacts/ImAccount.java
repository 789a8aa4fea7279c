/*
 * Pairs an IM account string with its type, as read from contact methods.
 */
package com.renbevik.contacts;

public final class ImAccount
{
	private String account;
	private String type;

	public ImAccount(String paramString1, String paramString2)
	{
		this.account = paramString1;
		this.type = paramString2;
	}
}
