/*
 * Maps a Comment to and from a JSON payload keyed cmid, id, uid, ts and co. The String constructor
 * requires the first four and treats co as optional, and toString, the text Packet.toBytes sends,
 * writes ts even when 0 because the long is boxed.
 */
package com.renbevik.leju.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.share.Comment;

public final class MessageInfo extends TextPayload {

	private String commentMessageId; // unique id of comment message.
	private String userId; // comment user id.
	private long timestamp;

	private String commentText;
	private String id; // app ID or Id.

	public MessageInfo(Comment comment) {
		commentMessageId = comment.getCommentId();
		id = comment.getActivityId();
		userId = comment.getUserId();
		timestamp = comment.getTimestamp();
		commentText = comment.getContent();
	}

	public MessageInfo(String json) {
		try {
			JSONObject jb = new JSONObject(json);
			// The first missing required key ends parsing, leaving later fields null or 0, e.g. no
			// uid leaves ts 0 and commentText null.
			commentMessageId = jb.getString("cmid");

			id = jb.getString("id");
			userId = jb.getString("uid");
			timestamp = jb.getLong("ts");
			commentText = getStringOrNull(jb, "co");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final Comment toCommentData() {
		Comment message = new Comment();
		message.setCommentId(commentMessageId);

		message.setContent(commentText);
		message.setActivityId(id);
		message.setTimestamp(timestamp);
		message.setUserId(userId);

		return message;
	}

	@Override
	public final String toString() {
		JSONObject jb = new JSONObject();

		putIfNotNull(jb, "cmid", commentMessageId);
		putIfNotNull(jb, "uid", userId);
		putIfNotNull(jb, "ts", timestamp);
		putIfNotNull(jb, "co", commentText);
		putIfNotNull(jb, "id", id);

		return jb.toString();
	}

}
