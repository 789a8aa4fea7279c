/*
 * Carries circle ids and versions. Parsing reads "cid", "cv" and "na" for each array element,
 * while toString writes only "cid" and "cv", so names are not sent back.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.circle.Circle;

/**
 * 群列表及版本号
 */
public final class CircleVersionList extends TextPayload {

    private ArrayList entries;

    /**
     * Leaves entries null, so setEntries must run before toString, whose loop throws
     * NullPointerException on a null list.
     */
    public CircleVersionList() {
    }

    public CircleVersionList(String v) {
        entries = new ArrayList();
        parseJson(v);
    }

    public final void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public final ArrayList getEntries() {
        return entries;
    }

    private void parseJson(String jsonStr) {
        try {
            JSONArray ja = new JSONArray(jsonStr);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jobj = ja.getJSONObject(i);
                Circle ent = new Circle();
                // getString throws JSONException when a key is absent, which ends the loop;
                // circles added for earlier elements remain.
                ent.setCircleId(jobj.getString("cid"));
                ent.setVersion(jobj.getString("cv"));
                ent.setName(jobj.getString("na"));
                this.entries.add(ent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 请求端json:[{"cid","cv"}]
    @Override
    public final String toString() {
        JSONArray ja = new JSONArray();

        // Every element must be a Circle, or the loop throws ClassCastException.
        for (Circle c : (ArrayList<Circle>) entries) {
            JSONObject jo = new JSONObject();
            putIfNotNull(jo, "cid", c.getCircleId());
            putIfNotNull(jo, "cv", c.getVersion());
            ja.put(jo);
        }
        return ja.toString();
    }


}
