/*
 * Converts one activity chat message between a Message2 object and compact JSON text. One
 * constructor copies the fields out of a Message2, and the other parses them from JSON keys.
 * toMessage copies the fields back into a new Message2, and toString writes them as a JSON object.
 * The type travels as its MessageType ordinal, so the order of the MessageType constants is part
 * of the wire format.
 */
package com.renbevik.leju.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.chat.Message2;
import com.renbevik.leju.chat.MessageType;

public final class ActivityMessageJson extends TextPayload {

    private String messageId;
    private String activityId;
    private String userId;
    private long timestamp;
    private MessageType type;
    private String content;
    private String imageUrl;
    private String imageThumbUrl;

    public ActivityMessageJson(Message2 msg) {
        messageId = msg.getMessageId();
        activityId = msg.getActivityId();
        userId = msg.getUserId();
        timestamp = msg.getTimestamp();
        content = msg.getContent();
        imageUrl = msg.getImage();
        imageThumbUrl = msg.getThumbnail();
        type = msg.getType();
    }

    // {"mid":"408","aid":"1","uid":"1","ts":"1357803150029","co":"aa","iad","iadt","ty"}
    public ActivityMessageJson(String v) {
        // A failed parse is not rolled back: if "ty" is absent, getInt throws JSONException after
        // the other fields were set, which leaves type null and the rest filled. A non-numeric
        // "ts" throws NumberFormatException and an out-of-range "ty" throws
        // ArrayIndexOutOfBoundsException, and this JSONException handler catches neither.
        try {
            JSONObject obj = new JSONObject(v);
            messageId = getStringOrNull(obj, "mid");
            activityId = getStringOrNull(obj, "aid");
            userId = getStringOrNull(obj, "uid");
            timestamp = getStringOrNull(obj, "ts") == null ? 0 : Long
                    .parseLong(getStringOrNull(obj, "ts"));
            content = getStringOrNull(obj, "co");
            imageUrl = getStringOrNull(obj, "iad");
            imageThumbUrl = getStringOrNull(obj, "iadt");
            type = MessageType.values()[obj.getInt("ty")];
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final Message2 toMessage() {
        Message2 msg = new Message2();
        msg.setMessageId(messageId);
        msg.setContent(content);
        msg.setActivityId(activityId);
        msg.setTimestamp(timestamp);
        msg.setUserId(userId);
        msg.setImage(imageUrl);
        msg.setThumbnail(imageThumbUrl);
        msg.setType(type);
        return msg;
    }

    @Override
    public final String toString() {
        JSONObject obj = new JSONObject();

        putIfNotNull(obj, "cmid", messageId);
        putIfNotNull(obj, "uid", userId);
        putIfNotNull(obj, "ts", Long.valueOf(timestamp));
        putIfNotNull(obj, "co", content);
        putIfNotNull(obj, "aid", activityId);
        putIfNotNull(obj, "iad", imageUrl);
        putIfNotNull(obj, "iadt", imageThumbUrl);
        try {
            // type must be non-null here, because ordinal() on null throws NullPointerException
            // and this handler catches only JSONException.
            obj.put("ty", type.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }
}
