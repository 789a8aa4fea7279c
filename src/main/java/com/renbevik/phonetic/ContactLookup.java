/*
 * Keeps one tokenizer for the process. It picks IcsContactLookup on API level Ice Cream Sandwich
 * and above, and LegacyContactLookup below that.
 */
package com.renbevik.phonetic;

import android.os.Build;

import java.util.ArrayList;

public abstract class ContactLookup
{
	private static ContactLookup instance;

	public static ContactLookup getInstance()
	{
		if (instance == null)
		{
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				instance = IcsContactLookup.getInstance();
			else
				instance = LegacyContactLookup.getInstance();
		}

		return instance;
	}

	public abstract ArrayList tokenize(String paramString);
}
