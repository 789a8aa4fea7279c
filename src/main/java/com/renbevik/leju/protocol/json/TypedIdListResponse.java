/*
 * Parses a JSON array of objects, each with an optional aid string and a required ty int, into
 * ShareTag items in order; a malformed element stops parsing, keeping the items added before it.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.share.ShareTag;

public final class TypedIdListResponse extends TextPayload {

  private ArrayList<ShareTag> items;

  public TypedIdListResponse(String json) {
    items = new ArrayList<ShareTag>();
    parse(json);
  }

  private void parse(String json) {
    try {
      JSONArray array = new JSONArray(json);
      for (int i = 0; i < array.length(); i++) {
        JSONObject jb = array.getJSONObject(i);
        String appId = getStringOrNull(jb, "aid");
        int type = jb.getInt("ty");

        ShareTag st = new ShareTag(appId, type);
        items.add(st);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public final ArrayList<ShareTag> getItems() {
    return items;
  }
}
