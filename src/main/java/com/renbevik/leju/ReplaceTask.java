/*
 * Replaces every earlier one-shot request: under taskLock it cancels and removes each queued task
 * and stores the new one, then executes that task after the lock is released.
 */
package com.renbevik.leju;

import com.renbevik.leju.provider.task.ProviderTask;

import java.util.List;

final class ReplaceTask implements Runnable {
    private final ProviderTask task;
    private ImcpManager owner;

    ReplaceTask(ImcpManager owner, ProviderTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (owner.taskLock) {
            List taskQueue = owner.taskQueue;
            for (Object task : taskQueue) {
                ((ProviderTask) task).cancel();
            }
            taskQueue.clear();
            taskQueue.add(this.task);
        }
        this.task.execute();
    }
}
