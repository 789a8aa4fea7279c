/*
 * Parses a circle member-list reply into Circle objects in array order. Each holds its cid, its
 * cclv and an id-only Contact for every entry of "cns".
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.circle.Circle;
import com.renbevik.leju.circle.Contact;

/**
 * 联系圈成员列表: [{"cid","cclv","cns":["cnid",…]}]. Each member Contact carries only its id.
 */
public final class CircleInfoList extends TextPayload {

    private ArrayList circles;

    public CircleInfoList(String v) {
        circles = new ArrayList();
        parseJson(v);
    }

    private void parseJson(String jsonStr) {
        try {
            JSONArray ja = new JSONArray(jsonStr);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jobj = ja.getJSONObject(i);
                Circle ent = new Circle();
                ent.setCircleId(getStringOrNull(jobj, "cid"));
                ent.setMemberListVersion(getStringOrNull(jobj, "cclv"));
                ArrayList members = new ArrayList();
                // A missing or non-array "cns" gives an empty member list rather than null.
                JSONArray cns = jobj.optJSONArray("cns");
                if (cns != null) {
                    for (int j = 0; j < cns.length(); j++) {
                        Contact contact = new Contact();
                        contact.setContactId(cns.getString(j));
                        members.add(contact);
                    }
                }
                ent.setMembers(members);
                this.circles.add(ent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final ArrayList getCircles() {
        return circles;
    }
}
