/*
 * Parses a reply that holds an integer rank "ra" and an "al" array, each element of which
 * ApplicationInfo parses.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带rank的列表
 */
public final class RankedIdList extends TextPayload {

    /**
     * Filled by parseJson; items are whatever ApplicationInfo.getActivity returns for each "al"
     * element.
     */
    public ArrayList items = new ArrayList();
    public int rank;

    public RankedIdList(String v) {
        super(v);
        // The items initializer runs after super(v) returns, so items is non-null here; parsing
        // from inside the superclass constructor would meet a null list.
        parseJson(v);
    }

    private void parseJson(String jsonStr) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            // 解析rank
            rank = obj.getInt("ra");

            JSONArray list = obj.getJSONArray("al");
            for (int i = 0; i < list.length(); i++) {
                String objStr = list.getString(i);
                ApplicationInfo applicationInfo = new ApplicationInfo(objStr);
                items.add(applicationInfo.getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
