/*
 * Parses the PIM reply into lists of Circle, Contact and CircleContactLink objects plus the "clv"
 * version. It records whether parsing got through the whole text; PimStore then sets owners on
 * these lists and stores them.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.circle.Circle;
import com.renbevik.leju.circle.CircleContactLink;
import com.renbevik.leju.circle.Contact;

/**
 * The PIM json of the contacts download and upload replies:
 * {"clv","cs":[{"cid","na","cv","cclv"}],"cns":[{"cnid","cnv","na","pn","uid","ac"}],"ccs":[{"cid","cnid"}]}.
 * Missing strings become "", never null.
 */
public final class PimJson {

    /**
     * Stays false unless the constructor reaches its end.
     */
    private boolean complete;
    private String version = "";
    private ArrayList circles = new ArrayList();
    private ArrayList contacts = new ArrayList();
    private ArrayList links = new ArrayList();

    public PimJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // All three arrays are fetched before anything else, so a text missing any of them
            // fails at once, leaving version "" and all lists empty.
            JSONArray cs = obj.getJSONArray("cs");
            JSONArray cns = obj.getJSONArray("cns");
            JSONArray ccs = obj.getJSONArray("ccs");
            version = obj.optString("clv", "");

            // Example: {"clv":"9","cs":[{"cid":"1","na":"Work"}],"cns":[],"ccs":[]} gives one
            // Circle with id "1", name "Work", and version and cclv "". It has no contacts or
            // links, version "9" and complete true.
            for (int i = 0; i < cs.length(); i++) {
                JSONObject jo = cs.getJSONObject(i);
                Circle circle = new Circle();
                circle.setCircleId(jo.optString("cid", ""));
                circle.setName(jo.optString("na", ""));
                circle.setVersion(jo.optString("cv", ""));
                circle.setMemberListVersion(jo.optString("cclv", ""));
                circles.add(circle);
            }
            for (int i = 0; i < cns.length(); i++) {
                JSONObject jo = cns.getJSONObject(i);
                Contact contact = new Contact();
                contact.setContactId(jo.optString("cnid", ""));
                contact.setVersion(jo.optString("cnv", ""));
                contact.setName(jo.optString("na", ""));
                contact.setPhoneNumber(jo.optString("pn", ""));
                contact.setUserId(jo.optString("uid", ""));
                // A missing "ac" gives 0, not Contact's default -1.
                contact.setActivated(jo.optInt("ac", 0));
                contacts.add(contact);
            }
            for (int i = 0; i < ccs.length(); i++) {
                JSONObject jo = ccs.getJSONObject(i);
                CircleContactLink link = new CircleContactLink();
                link.setCircleId(jo.optString("cid", ""));
                link.setContactId(jo.optString("cnid", ""));
                links.add(link);
            }
            complete = true;
        } catch (JSONException e) {
            e.printStackTrace();
            complete = false;
        }
    }

    /**
     * True when the text is an object holding the arrays "cs", "cns" and "ccs".
     */
    public final boolean isComplete() {
        return complete;
    }

    public final String getVersion() {
        return version;
    }

    /**
     * Returns the live list, so the owner PimStore sets shows in later reads.
     */
    public final ArrayList getCircles() {
        return circles;
    }

    public final ArrayList getContacts() {
        return contacts;
    }

    public final ArrayList getLinks() {
        return links;
    }
}
