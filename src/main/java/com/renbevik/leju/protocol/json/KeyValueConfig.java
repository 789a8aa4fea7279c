/*
 * Holds string settings as a key-to-value map that is read from and written to newline-separated
 * key=value text. getText supplies the text form, and clone gives the copy its own map.
 */
package com.renbevik.leju.protocol.json;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 键-值对配置信息
 */
public final class KeyValueConfig extends Payload {

    private HashMap map;

    public KeyValueConfig() {
        initMap();
    }

    public KeyValueConfig(String v) {
        initMap();
        String[] vi;

        // Lines are split on a newline together with any carriage returns before it, so both LF
        // and CRLF text work.
        if (v != null && (vi = v.split("\r*\n")) != null && vi.length != 0) {
            int len = vi.length;
            for (int i = 0; i < len; i++) {
                String t = vi[i];
                // Only the first '=' splits a line, so "a=b=c" stores key "a" with value "b=c".
                // Lines without '=' are skipped, and a repeated key keeps its last value.
                int off = t.indexOf("=");
                if (off >= 0) {
                    String key = t.substring(0, off);
                    String val = t.substring(off + 1);
                    map.put(key, val);
                }
            }
        }
    }

    private void initMap() {
        map = new HashMap();
    }

    public final String get(String key) {
        return (String) map.get(key);
    }

    public final void putPair(NameValuePair pair) {
        map.put(pair.getName(), pair.getValue());
    }

    public final void put(String k, String v) {
        map.put(k, v);
    }

    @Override
    public final Payload clone() {
        KeyValueConfig kvc = (KeyValueConfig) super.clone();
        kvc.map = (HashMap) map.clone();
        return kvc;
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    protected final String getText() {
        StringBuilder sb = new StringBuilder();

        // Pairs come out in HashMap iteration order, not in the order they were put.
        for (Map.Entry en : (Set<Map.Entry>) map.entrySet()) {
            String name = (String) en.getKey();
            String value = (String) en.getValue();
            if (name != null && value != null) {
                sb.append(name).append("=").append(value).append("\n");
            }
        }
        return sb.toString();
    }
}
