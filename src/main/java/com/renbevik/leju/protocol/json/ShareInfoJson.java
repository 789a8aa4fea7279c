/*
 * Converts between ShareInfo and its JSON text. The String constructor parses a received share,
 * and the ShareInfo constructor wraps one for sending through toString.
 */
package com.renbevik.leju.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.share.ShareInfo;

/**
 * 分享的json: {"sid","uid","co","ts","iad","iadt","cmn","lkn","lk","ncma","ty"}
 */
public final class ShareInfoJson extends TextPayload {

    private ShareInfo shareInfo;

    public ShareInfoJson(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Missing keys leave the defaults (null or 0); ts and the counts may be numbers or numeric
     * strings.
     */
    public ShareInfoJson(String v) {
        shareInfo = new ShareInfo();
        try {
            JSONObject obj = new JSONObject(v);
            // "sid" is stored as the thumb URL and "uid" as the share id; toString writes the
            // share id back under "uid".
            shareInfo.setThumbUrl(obj.has("sid") ? obj.getString("sid") : null);
            shareInfo.setShareId(obj.has("uid") ? obj.getString("uid") : null);
            shareInfo.setContent(obj.has("co") ? obj.getString("co") : null);
            shareInfo.setTimestamp(obj.optLong("ts"));
            shareInfo.setDescription(obj.has("iad") ? obj.getString("iad") : null);
            shareInfo.setExtra(obj.has("iadt") ? obj.getString("iadt") : null);
            shareInfo.setStatus(obj.optInt("cmn"));
            shareInfo.setCount(obj.optInt("lkn"));
            shareInfo.setVisits(obj.optInt("lk"));
            shareInfo.setRank(obj.optInt("ncma"));
            shareInfo.setType(obj.optInt("ty"));
        } catch (JSONException e) {
            // A JSONException leaves the fields set before it and defaults for the rest;
            // toShareInfo still returns the object.
            e.printStackTrace();
        }
    }

    public final ShareInfo toShareInfo() {
        return shareInfo;
    }

    @Override
    public final String toString() {
        JSONObject obj = new JSONObject();
        putIfNotNull(obj, "uid", shareInfo.getShareId());
        putIfNotNull(obj, "co", shareInfo.getContent());
        putIfNotNull(obj, "iad", shareInfo.getDescription());
        putIfNotNull(obj, "iadt", shareInfo.getExtra());
        putIfNotNull(obj, "ts", Long.valueOf(shareInfo.getTimestamp()));
        return obj.toString();
    }
}
