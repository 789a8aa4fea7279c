package com.renbevik.leju.ui.register;

import android.content.Context;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.account.AccountPrefs;
import com.renbevik.leju.provider.log.Logger;

/**
 * Requests a code for the phone number saved in AccountPrefs. Callers start it on its own thread,
 * because requestOpen connects to the server.
 */
public final class SendCodeTask implements Runnable {

	private Context context;

	public SendCodeTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		String defaultUsername = AccountPrefs.getDefaultUsername(context);
		AccountManager accountService = AppManager.instance
				.getAccountManager();
		accountService.requestOpen(defaultUsername);
		Logger.log("registerThread--->send a message");
	}
}
