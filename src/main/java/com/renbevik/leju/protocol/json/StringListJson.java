/*
 * Converts between a JSON array of strings and an ArrayList of those strings.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ['6','5','1','4']
 */
public final class StringListJson extends TextPayload {

    private ArrayList values;

    public StringListJson(String v) {
        values = new ArrayList();
        parseJson(v);
    }

    public StringListJson(ArrayList ids) {
        // The given list is stored as is, so later changes to it show up in toString.
        this.values = ids;
    }

    private void parseJson(String v) {
        try {
            JSONArray ja = new JSONArray(v);
            for (int i = 0; i < ja.length(); i++) {
                // Strings read before a JSONException stay in values, and the rest are dropped.
                String s = ja.getString(i);
                values.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final ArrayList getValues() {
        return values;
    }

    // ['6','5','1','4']
    @Override
    public final String toString() {
        JSONArray ja = new JSONArray(values);
        return ja.toString();
    }

}
