/*
 * Base of every payload: a subclass gives the header's payload-type code through getType and its
 * text through getText, which toString returns unless overridden.
 */
package com.renbevik.leju.protocol.json;

/**
 * Payload amount a message.
 */
public abstract class Payload implements Cloneable {

    @Override
    public Payload clone() {
        Payload p = null;
        try {
            p = (Payload) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return p;
    }

    public static final int TYPE_STRING = 1;
    public static final int TYPE_TEXT = 3;

    public abstract int getType();

    protected abstract String getText();

    @Override
    public String toString() {
        return getText();
    }

}
