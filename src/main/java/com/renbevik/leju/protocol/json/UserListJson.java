package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.account.UserInfo;

public final class UserListJson extends TextPayload {

    private ArrayList users;

    public UserListJson(String v) {
        users = new ArrayList();
        parseJson(v);
    }

    private void parseJson(String v) {
        try {
            // A JSONException stops parsing at that element; users already added stay in the list.
            JSONArray ja = new JSONArray(v);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                UserInfo u = new UserInfo();
                // Wire keys map as follows: "uid" to uid, "na" to name, "hd" to portrait id,
                // "piv" to personal info version, and "pn" to phone.
                u.setUid(getStringOrNull(jo, "uid"));
                u.setName(getStringOrNull(jo, "na"));
                u.setPortraitId(getStringOrNull(jo, "hd"));
                u.setPersonalInfoVersion(getStringOrNull(jo, "piv"));
                u.setPhone(getStringOrNull(jo, "pn"));
                users.add(u);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final ArrayList getUsers() {
        return users;
    }

}
