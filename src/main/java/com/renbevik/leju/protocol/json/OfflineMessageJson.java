package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The messages pushed with type 37: a JSON array of ActivityMessageJson objects.
 */
public final class OfflineMessageJson extends TextPayload {

    private ArrayList messages;

    public OfflineMessageJson(String v) {
        super(v);
        messages = new ArrayList();
        try {
            // A JSONException stops parsing; messages read before it stay in the list.
            JSONArray ja = new JSONArray(v);
            for (int i = 0; i < ja.length(); i++) {
                messages.add(new ActivityMessageJson(ja.get(i).toString()).toMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final ArrayList getMessages() {
        return messages;
    }
}
