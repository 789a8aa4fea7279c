/*
 * Turns a name into NameToken objects for phonetic lookup: each character that pinyin4j can read
 * becomes a PINYIN token whose target is its first reading, in upper case, without tones and with
 * v for ü. Other non-space characters build up LATIN runs, and white space ends a run. One shared
 * instance holds the output format.
 */
package com.renbevik.phonetic;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a name into tokens: every Han character becomes a pinyin token, every run of other
 * characters a token of its own; spaces only separate runs.
 */
final class IcsContactLookup extends ContactLookup
{
	private static IcsContactLookup instance;
	private HanyuPinyinOutputFormat format;

	private IcsContactLookup()
	{
		this.format = new HanyuPinyinOutputFormat();
		this.format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		this.format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		this.format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized ContactLookup getInstance()
	{
		if (instance == null)
			instance = new IcsContactLookup();
		return instance;
	}

	/**
	 * Takes only the first reading of a character that has several; returns null when there is no
	 * reading or the format is rejected.
	 */
	private String toPinyin(char c)
	{
		try
		{
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, this.format);
			if ((pinyins != null) && (pinyins.length > 0))
				return pinyins[0];
		}
		catch (BadHanyuPinyinOutputFormatCombination e)
		{
		}
		return null;
	}

	@Override
	public final ArrayList tokenize(String name)
	{
		ArrayList tokens = new ArrayList();
		if (name == null)
			return tokens;

		StringBuilder run = new StringBuilder();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// White space is never looked up; it only ends a run.
			String pinyin = Character.isWhitespace(c) ? null : toPinyin(c);
			if ((pinyin != null) || Character.isWhitespace(c))
			{
				// Flushes the pending run first, so tokens keep the name's order: "ab c" gives
				// LATIN "ab", then LATIN "c".
				if (run.length() > 0)
				{
					tokens.add(new NameToken(NameToken.LATIN, run.toString(), run.toString()));
					run.setLength(0);
				}
				if (pinyin != null)
					tokens.add(new NameToken(NameToken.PINYIN, String.valueOf(c), pinyin));
			}
			else
			{
				run.append(c);
			}
		}
		// A run at the end of the name has no following separator to flush it.
		if (run.length() > 0)
			tokens.add(new NameToken(NameToken.LATIN, run.toString(), run.toString()));
		return tokens;
	}
}
