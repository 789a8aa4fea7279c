package com.renbevik.phonetic;

/**
 * One piece of a looked-up name: the source text and its phonetic target.
 */
final class NameToken
{
	static final int LATIN = 1;
	static final int PINYIN = 2;
	static final int UNKNOWN = 3;

	int type;
	String source;
	String target;

	NameToken(int type, String source, String target)
	{
		this.type = type;
		this.source = source;
		this.target = target;
	}
}
