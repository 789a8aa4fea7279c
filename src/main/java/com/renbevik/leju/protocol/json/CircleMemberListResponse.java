/*
 * Parses a circle-member reply into a rank and a list of comment data. Each "cml" element is
 * handed to MessageInfo, and its toCommentData result is added to members.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CircleMemberListResponse extends TextPayload {

    public ArrayList members = new ArrayList();
    public int rank;

    public CircleMemberListResponse(String jsonStr) {
        // {"cml":[{"mid":"406","uid":"153","cmid":"2","aid":"7","ra":0,"co":"gg","pi":"10100.png","ai":"","fn":"aa"}],"ra":1}
        parseJson(jsonStr);
    }

    private void parseJson(String jsonStr) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            // 解析rank
            rank = obj.getInt("ra");
            // Rank is read first, so a missing "ra" throws before this point, leaving rank 0 and
            // members empty.
            String circleMembers = getStringOrNull(obj, "cml");
            JSONArray list = new JSONArray(circleMembers);
            for (int i = 0; i < list.length(); i++) {
                String objStr = list.getString(i);
                MessageInfo messageInfo = new MessageInfo(objStr);
                members.add(messageInfo.toCommentData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
