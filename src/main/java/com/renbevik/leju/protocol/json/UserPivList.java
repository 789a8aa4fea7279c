package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.renbevik.leju.account.UserInfo;

/**
 * 用户列表
 */
public final class UserPivList extends TextPayload {

    private ArrayList entries;

    public UserPivList() {
        entries = new ArrayList();
    }

    /**
     * Entries are kept in insertion order, which is the order toString writes them.
     */
    public final void addEntry(UserInfo item) {
        entries.add(item);
    }

    // [{"uid":"327","piv":"abcdpe"}]
    @Override
    public final String toString() {
        JSONArray ja = new JSONArray();

        // Each user becomes one object whose "uid" comes from getUid and whose "piv" comes from
        // getPersonalInfoVersion.
        for (UserInfo d : (ArrayList<UserInfo>) entries) {
            JSONObject jo = new JSONObject();
            putIfNotNull(jo, "uid", d.getUid());
            putIfNotNull(jo, "piv", d.getPersonalInfoVersion());
            ja.put(jo);
        }
        return ja.toString();
    }


}
