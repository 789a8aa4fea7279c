/*
 * Parses a circle-list reply into an overall list version and Circle objects that each carry an id
 * and a version. The constructor creates the list before parsing, so getCircles does not return
 * null even after a parse failure.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.circle.Circle;

public final class CircleListJson extends TextPayload {

    private String version;
    private String circleVersion;
    /**
     * circleId and circleVersion are scratch fields that each element overwrites. After parsing
     * they hold the values of the last element, or null when the list is empty.
     */
    private String circleId;
    private String circlesJson;
    private ArrayList circles;

    public CircleListJson(String v) {
        circles = new ArrayList();
        parseJson(v);
    }

    private void parseJson(String jsonStr) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            version = getStringOrNull(obj, "clv");
            // For example, {"clv":"500","cs":[{"cid":"1","cv":"500"}]} gives version "500" and one
            // Circle with id "1" and version "500". A missing "cs" throws JSONException after
            // version is already set, which leaves circles empty.
            JSONArray list = obj.getJSONArray("cs");
            for (int i = 0; i < list.length(); i++) {
                // getJSONObject throws when an element is not an object, which ends the loop;
                // circles added before that element stay in the list.
                JSONObject jsonObj = list.getJSONObject(i);
                Circle ent = new Circle();
                circleId = getStringOrNull(jsonObj, "cid");
                ent.setCircleId(circleId);
                circleVersion = getStringOrNull(jsonObj, "cv");
                ent.setVersion(circleVersion);
                this.circles.add(ent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final String getVersion() {
        return version;
    }

    public final ArrayList getCircles() {
        return circles;
    }

    // [{"cid":"1","clv":"500","cs":{"cid":"1","cv":"500"}}]
    @Override
    public final String toString() {
        JSONArray ja = new JSONArray();

        for (int i = 0; i < ja.length(); i++) {
            JSONObject jobj = null;
            try {
                jobj = ja.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            version = getStringOrNull(jobj, "clv");
            circlesJson = getStringOrNull(jobj, "cs");
            JSONArray list = null;
            try {
                list = new JSONArray(circlesJson);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            for (int j = 0; j < list.length(); j++) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = list.getJSONObject(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Circle ent = new Circle();
                circleId = getStringOrNull(jsonObj, "cid");
                ent.setCircleId(circleId);

                circleVersion = getStringOrNull(jsonObj, "cv");
                ent.setVersion(circleVersion);

                this.circles.add(ent);
            }
        }

        return ja.toString();
    }


}
