/*
 * Pairs a name with a value and renders it as name=value followed by CRLF, or as null when either
 * part is null.
 */
package com.renbevik.leju.protocol.json;

/**
 * NAME=VALUE
 */
public final class NameValuePair {

    private String name;
    private String value;

    public NameValuePair(String n, String v) {
        this.name = n;
        this.value = v;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public final String toString() {
        return (name == null || value == null) ? null : name + "=" + value + "\r\n";
    }
}
