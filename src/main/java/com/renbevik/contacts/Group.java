/*
 * Pairs a group id with its display name, as the providers build them.
 */
package com.renbevik.contacts;

public final class Group
{
	private String id;
	private String name;

	public Group(String paramString1, String paramString2)
	{
		this.id = paramString1;
		this.name = paramString2;
	}
}
