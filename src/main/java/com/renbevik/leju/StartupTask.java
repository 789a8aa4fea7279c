/*
 * Calls AccountManager.startService with the intent action on the thread that CLService.onStart
 * creates, so that start-up work stays off the main thread that delivers onStart.
 */
package com.renbevik.leju;

import com.renbevik.leju.account.AccountManager;

final class StartupTask implements Runnable {
    private final AccountManager accountManager;
    private final String action;
    private CLService service;

    StartupTask(CLService service, AccountManager accountManager, String action) {
        this.service = service;
        this.accountManager = accountManager;
        this.action = action;
    }

    @Override
    public final void run() {
        accountManager.startService(action);
    }
}
