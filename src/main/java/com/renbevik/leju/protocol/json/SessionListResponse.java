package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.share.ShareInfo;

public final class SessionListResponse extends TextPayload {

	private int status;
	private int rank;

	private ArrayList<ShareInfo> shares;

	public SessionListResponse(String json) {
		shares = new ArrayList<ShareInfo>();
		parse(json);
	}

	/**
	 * A JSONException stops parsing where it occurs, and entries already added stay in the list.
	 */
	private void parse(String json) {
		try {
			JSONObject jb = new JSONObject(json);
			// ra is read first, so if it is missing the share list is skipped.
			rank = jb.getInt("ra");

			// sl holds a JSON array encoded as a string, so it is parsed a second time. A missing
			// sl throws JSONException and leaves the list empty.
			String response = jb.getString("sl");
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				String shareJson = array.getString(i);
				ShareInfoJson shareInfoJson = new ShareInfoJson(shareJson);
				shares.add(shareInfoJson.toShareInfo());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * status is not parsed from the JSON; callers set it.
	 */
	public final void setStatus(int st) {
		status = st;
	}

	public final int getStatus() {
		return status;
	}

	public final ArrayList<ShareInfo> getShares() {
		return shares;
	}
}
