/*
 * Builds the member-list request text: one JSON object per Circle in the given list, each with its
 * id and member-list version.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.renbevik.leju.circle.Circle;

/**
 * 联系人列表请求: the circles whose members are asked for, with their last contact-list version.
 */
public final class ContactListRequest extends TextPayload {

    private ArrayList contacts;

    public ContactListRequest() {
        contacts = new ArrayList();
    }

    /**
     * The list must hold Circle objects, since toString casts each element to Circle; it is kept
     * as given, not copied.
     */
    public final void setContacts(ArrayList contacts) {
        this.contacts = contacts;
    }

    // 请求端json:[{"cid","cclv"}]
    @Override
    public final String toString() {
        JSONArray ja = new JSONArray();
        for (Circle c : (ArrayList<Circle>) contacts) {
            JSONObject jo = new JSONObject();
            putIfNotNull(jo, "cid", c.getCircleId());
            putIfNotNull(jo, "cclv", c.getMemberListVersion());
            ja.put(jo);
        }
        return ja.toString();
    }
}
