/*
 * Formats names for display through one shared instance. format always asks getLookup for key 3,
 * which lazily creates and caches a ContactPhonetic that rebuilds the name from ContactLookup
 * tokens. A key with no cached formatter falls back to the shared PlainFormatter, which returns
 * its input unchanged.
 */
package com.renbevik.phonetic;

import java.util.HashMap;
import java.util.Locale;

public final class PhoneticFormatter
{
	private static PhoneticFormatter instance;
	/**
	 * These codes are lowercased to match systemLanguage. Only the Japanese and Korean codes are
	 * compared, and only in format.
	 */
	private static final String chineseCode = Locale.CHINESE.getLanguage().toLowerCase();
	private static final String japaneseCode = Locale.JAPANESE.getLanguage().toLowerCase();
	private static final String koreanCode = Locale.KOREAN.getLanguage().toLowerCase();
	private HashMap lookupCache;
	private PlainFormatter plainFormatter;
	private String systemLanguage;

	private PhoneticFormatter()
	{
		this.lookupCache = new HashMap();
		this.plainFormatter = new PlainFormatter(this);
		// Read once, at construction, so a later change to the default locale has no effect on
		// this instance.
		this.systemLanguage = Locale.getDefault().getLanguage().toLowerCase();
	}

	/**
	 * Synchronized so that two threads cannot both create and cache a ContactPhonetic for key 3.
	 */
	private synchronized PlainFormatter getLookup(Integer paramInteger)
	{
		PlainFormatter localPlainFormatter = (PlainFormatter)this.lookupCache.get(paramInteger);
		if ((localPlainFormatter == null) && (paramInteger.intValue() == 3))
		{
			localPlainFormatter = new ContactPhonetic(this);
			this.lookupCache.put(paramInteger, localPlainFormatter);
		}
		return localPlainFormatter != null ? localPlainFormatter : this.plainFormatter;
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized PhoneticFormatter getInstance()
	{
		if (instance == null)
			instance = new PhoneticFormatter();
		return instance;
	}

	public final String format(String paramString)
	{
		int i = 3;
		Integer localInteger;

		// Both branches resolve to key 3, the phonetic formatter
		if ((i != 2) || (japaneseCode.equals(this.systemLanguage)) || (koreanCode.equals(this.systemLanguage)))
			localInteger = Integer.valueOf(i);
		else
			localInteger = Integer.valueOf(3);
		return getLookup(localInteger).format(paramString);
	}
}
