package com.renbevik.leju.provider.response;

import org.json.JSONObject;

/**
 * The reply of an HTTP file upload: {"id":"<stored file name>","tid":"<thumbnail name>"}.
 */
public final class IdentityResponse {

	private String id;

	private String threadId;

	/**
	 * A null or unreadable body leaves both names null.
	 */
	public IdentityResponse(String body) {
		try {
			JSONObject obj = new JSONObject(body);
			id = obj.has("id") ? obj.getString("id") : null;
			threadId = obj.has("tid") ? obj.getString("tid") : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String getId() {
		return id;
	}

	public final String getThreadId() {
		return threadId;
	}
}
