/*
 * Parses a version reply whose keys v, u, i and da are all optional strings, read through
 * getStringOrNull. If the text is not a JSON object, every string stays null and updateCode stays
 * 0.
 */
package com.renbevik.leju.protocol.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionInfo extends TextPayload {

    private String version;
    private String info;
    private String downloadUrl;
    
    private int updateCode;

    public VersionInfo(String json) {
        try {
            JSONObject jb = new JSONObject(json);
            version = getStringOrNull(jb, "v");
            String up = getStringOrNull(jb, "u");
            // A missing or non-numeric u leaves updateCode at 0; info and downloadUrl are still read.
            try {
                // "2" becomes 2, while "2a" or null throw and are caught right here.
                updateCode = Integer.parseInt(up);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            info = getStringOrNull(jb, "i");
            downloadUrl = getStringOrNull(jb, "da");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String getVersion() {
        return version;
    }

    /**
     * @return the info
     */
    public final String getInfo() {
        return info;
    }

    /**
     * @return the download URL
     */
    public final String getDownloadUrl() {
        return downloadUrl;
    }

}
