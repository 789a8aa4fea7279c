/*
 * Fluent builder over a single Packet: each setter changes it and returns the builder, and build
 * returns that same instance rather than a copy, so later setter calls would still change a packet
 * already built.
 */
package com.renbevik.leju.protocol.json;

final class PacketBuilder {
    
    private Packet p;

    PacketBuilder() {
        p = new Packet();
    }
    
    final PacketBuilder setOk() {
        p.setSequence(200);
        return this;
    }
    
    final PacketBuilder setFlags(int flags) {
        p.setFlags(flags);
        return this;
    }
    
    final PacketBuilder setPayload(Payload payload) {
        p.setPayload(payload);
        return this;
    }
    
    final PacketBuilder setEncrypted(boolean b) {
        p.setEncrypted(b);
        return this;
    }

    final  PacketBuilder setType(int type) {
        setEncrypted(true);
        p.setType(type);
        return this;
    }
    
    final Packet build() {
        return p;
    }
}
