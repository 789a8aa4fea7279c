/*
 * Base formatter that returns its input unchanged; ContactPhonetic overrides format and falls back
 * to it.
 */
package com.renbevik.phonetic;

public class PlainFormatter
{
	private PhoneticFormatter formatter;

	public PlainFormatter(PhoneticFormatter paramPhoneticFormatter)
	{
		this.formatter = paramPhoneticFormatter;
	}

	public String format(String paramString)
	{
		return paramString;
	}
}
