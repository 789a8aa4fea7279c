/*
 * Converts between a JSON array of contacts and a list of Contact objects holding an id, version,
 * name, phone number, user id and activated flag. Parsing fills a fresh list, while the
 * no-argument constructor plus setContacts prepares a list for toString.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.circle.Contact;

/**
 * 群成员列表
 */
public final class ContactListJson extends TextPayload {

    private ArrayList contacts;

    /**
     * Leaves contacts null, so setContacts must be called before toString, or its loop throws
     * NullPointerException.
     */
    public ContactListJson() {
    }

    public ContactListJson(String v) {
        contacts = new ArrayList();
        parseJson(v);
    }

    private void parseJson(String jsonStr) {
        try {
            JSONArray ja = new JSONArray(jsonStr);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jobj = ja.getJSONObject(i);
                Contact ent = new Contact();
                // Each getString throws JSONException when its key is absent, which ends the loop;
                // contacts from earlier elements stay in the list.
                ent.setContactId(jobj.getString("cnid"));
                ent.setVersion(jobj.getString("cnv"));
                ent.setName(jobj.getString("na"));
                ent.setPhoneNumber(jobj.getString("pn"));
                ent.setUserId(jobj.getString("uid"));
                // "ac" is read as an int, and activated is never written back by toString.
                ent.setActivated(jobj.getInt("ac"));
                this.contacts.add(ent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final void setContacts(ArrayList contacts) {
        this.contacts = contacts;
    }

    public final ArrayList getContacts() {
        return contacts;
    }

    // [{cnid/cnv/n/pn/uid}]
    @Override
    public final String toString() {
        JSONArray ja = new JSONArray();

        for (Contact c : (ArrayList<Contact>) contacts) {
            JSONObject jo = new JSONObject();
            putIfNotNull(jo, "cnid", c.getContactId());
            putIfNotNull(jo, "cnv", c.getVersion());
            // Name is written under "n", while parseJson reads it from "na".
            putIfNotNull(jo, "n", c.getName());
            putIfNotNull(jo, "pn", c.getPhoneNumber());
            putIfNotNull(jo, "uid", c.getUserId());
            ja.put(jo);
        }
        return ja.toString();
    }


}
