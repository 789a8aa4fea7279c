/*
 * Base of the JSON payloads: getType is fixed at 3, raw text is optional, and the helpers turn a
 * missing key into null and skip null values when writing.
 */
package com.renbevik.leju.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TextPayload extends Payload {

	private String text;

	public TextPayload() {
	}

	public TextPayload(String text) {
		this.text = text;
	}

	@Override
	public final int getType() {
		return TYPE_TEXT;
	}

	/**
	 * Also prints the stack trace when the key is absent.
	 */
	static String getStringOrNull(JSONObject jb, String key) {
		String val = null;
		try {
			val = jb.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val;
	}

	static void putIfNotNull(JSONObject jb, String key, Object val) {
		try {
			if (val != null) {
				jb.put(key, val);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final String getText() {
		return text;
	}

	public final String getText2() {
		return text;
	}

}
