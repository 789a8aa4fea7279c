/*
 * Runs on the serial executor: executes a ProviderTask, then adds it to pendingTasks under
 * pendingLock so halt can find and cancel it.
 */
package com.renbevik.leju;

import com.renbevik.leju.provider.task.ProviderTask;

final class SubmitTask implements Runnable {
    private ImcpManager owner;
    private final ProviderTask task;

    SubmitTask(ImcpManager owner, ProviderTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        task.execute();
        synchronized (owner.pendingLock) {
            owner.pendingTasks.add(task);
        }
    }
}
