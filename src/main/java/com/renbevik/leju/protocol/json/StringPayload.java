package com.renbevik.leju.protocol.json;

/**
 * The string payload.
 *
 */
public final class StringPayload extends Payload {

    private String value;

    /**
     * @param v the value of the payload.
     */
    public StringPayload(String v) {
        this.value = v;
    }

    @Override
    public final int getType() {
        return TYPE_STRING;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Packet.toBytes sends this value verbatim as payload type 1.
     */
    @Override
    protected final String getText() {
        return value;
    }
}
