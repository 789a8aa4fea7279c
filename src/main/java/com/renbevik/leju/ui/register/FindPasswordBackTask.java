/*
 * Reads the stored default username from AccountPrefs, passes it as the phone number to the shared
 * account manager's findPassword, and logs that a message was sent.
 */
package com.renbevik.leju.ui.register;

import android.content.Context;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountPrefs;
import com.renbevik.leju.provider.log.Logger;

public final class FindPasswordBackTask implements Runnable
{
	private Context context;

	public FindPasswordBackTask(Context context)
	{
		this.context = context;
	}

	@Override
	public final void run()
	{
		String phone = AccountPrefs.getDefaultUsername(context);
		AppManager.instance.getAccountManager().findPassword(phone);
		Logger.log("findPasswordBack--->send a message");
	}

}
