package com.renbevik.phonetic;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Formats a name from contact lookup tokens, or passes the input through unchanged when the lookup
 * finds nothing.
 */
final class ContactPhonetic extends PlainFormatter
{
	private PhoneticFormatter formatter;

	ContactPhonetic(PhoneticFormatter formatter) {
		super(formatter);
		this.formatter = formatter;
	}

	@Override
	public final String format(String paramString)
	{
		ArrayList localArrayList = ContactLookup.getInstance().tokenize(paramString);
		// A null or empty lookup result falls back to the plain formatter, which returns the input
		// as is.
		if ((localArrayList != null) && (localArrayList.size() > 0))
		{
			StringBuilder localStringBuilder = new StringBuilder();
			Iterator<NameToken> localIterator = localArrayList.iterator();
			while (localIterator.hasNext())
			{
				NameToken localToken = localIterator.next();
				// Pinyin tokens are written as "target source"
				if (NameToken.PINYIN == localToken.type)
				{
					// Tokens are joined with single spaces and no leading space. For example, a
					// pinyin token (target "A", source "B") followed by another token with source
					// "C" gives "A B C".
					if (localStringBuilder.length() > 0)
						localStringBuilder.append(' ');
					localStringBuilder.append(localToken.target);
					localStringBuilder.append(' ');
				}
				else if (localStringBuilder.length() > 0)
				{
					localStringBuilder.append(' ');
				}

				localStringBuilder.append(localToken.source);
			}
			paramString = localStringBuilder.toString();
		}
		else
		{
			paramString = super.format(paramString);
		}
		return paramString;
	}
}
