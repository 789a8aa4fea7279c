package com.renbevik.leju.util;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

public final class StringUtils {

	private StringUtils() {
	}

	/** Null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Null, "" or only white space. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Equal strings, or both null. */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** A list of image names as a JSON array, the form kept in the database. */
	public static String encodeList(ArrayList list) {
		return new JSONArray((Collection) list).toString();
	}

	/** The inverse of encodeList; empty for null, empty or unreadable text. */
	public static ArrayList parseImageList(String json) {
		ArrayList list = new ArrayList();
		if (isEmpty(json)) {
			return list;
		}
		try {
			JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				list.add(ja.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list.clear();
		}
		return list;
	}
}
