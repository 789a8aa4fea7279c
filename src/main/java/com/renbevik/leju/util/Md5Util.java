/*
 * Writes each of the 16 MD5 digest bytes as two lowercase hex characters, giving 32.
 */
package com.renbevik.leju.util;

import java.security.MessageDigest;

/**
 * Lowercase hex MD5 digest; returns "default" when hashing fails.
 */
public final class Md5Util {

	public static String md5Hex(byte[] bytes) {

		final char[] hexTable = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			byte[] digest = md.digest();
			char[] chars = new char[32];
			int i = 0;
			for (byte b : digest) {
				// Byte 0xAB is -85. Promoted to int, >>> 4 and & 0xf give 0xA, and & 0xf alone
				// gives 0xB, so it becomes "ab".
				chars[i++] = hexTable[b >>> 4 & 0xf];
				chars[i++] = hexTable[b & 0xf];
			}
			return new String(chars);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "default";
	}

}
