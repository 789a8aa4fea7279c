package com.renbevik.phonetic;

/**
 * Before ICS the same pinyin lookup is used; pinyin4j does not depend on the platform.
 */
final class LegacyContactLookup
{
	static ContactLookup getInstance()
	{
		return IcsContactLookup.getInstance();
	}
}
