/*
 * Sends one packet through whatever provider ImcpManager holds when the task runs, with no
 * sequence id, callback or tracking.
 */
package com.renbevik.leju;

import com.renbevik.leju.protocol.json.Packet;

final class ProviderSendTask implements Runnable {
    private final Packet request;
    private ImcpManager owner;

    ProviderSendTask(ImcpManager owner, Packet packet) {
        this.owner = owner;
        request = packet;
    }

    @Override
    public final void run() {
        owner.provider.send(request);
    }
}
