/*
 * Names every pooled thread "imdp-thread" and gives it minimum priority, so upload and fetch work
 * runs below normal-priority threads.
 */
package com.renbevik.leju;

import java.util.concurrent.ThreadFactory;

final class ImdpThreadFactory implements ThreadFactory {
    private ImcpManager owner;

    ImdpThreadFactory(ImcpManager manager) {
        this.owner = manager;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread th = new Thread(r, "imdp-thread");
        th.setPriority(Thread.MIN_PRIORITY);
        return th;
    }
}
