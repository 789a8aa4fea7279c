/*
 * Runs on ImcpManager's serial executor: executes a ProviderTask built with a delay, then records
 * it in pendingTasks under pendingLock so halt can cancel it.
 */
package com.renbevik.leju;

import com.renbevik.leju.provider.task.ProviderTask;

final class DelayedSubmitTask implements Runnable {
    private final ProviderTask task;
    private ImcpManager owner;

    DelayedSubmitTask(ImcpManager owner, ProviderTask task) {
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
