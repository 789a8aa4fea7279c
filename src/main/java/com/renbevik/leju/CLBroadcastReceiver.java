/*
 * Forwards three broadcast actions to CLService by starting it with the same action: the
 * keep-alive alarm, a connectivity change and a service restart request. Nothing is forwarded
 * while AccountPrefs holds no temporary username.
 */
package com.renbevik.leju;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbevik.leju.account.AccountPrefs;
import com.renbevik.leju.provider.log.Logger;

/**
 * 接受广播<br>
 * 1. 网络状态改变<br>
 * 2. 意图保持&重启
 */
public class CLBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info("receiver broadcast :" + action);

		// 没注册则忽略广播
		if (AccountPrefs.getTempUsername(context) == null) {
			return;
		}

		// 意图
		if (action.equals("intent.action.KEEPALIVE")) {
			Logger.info("keep alive timeup.");

			// The service reads this action in onStart and passes it on to
			// AccountManager.startService.
			Intent i = new Intent(context, CLService.class);
			i.setAction(action);
			context.startService(i);
		} else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			Logger.info("network changes.");
			if (AccountPrefs.getTempUsername(context) != null) {
				Intent i = new Intent(context, CLService.class);
				i.setAction(action);
				context.startService(i);
			}
		} else if (action.equals("android.intent.action.RESTART_SERVICE")) {
			Logger.info("restart service.");
			if (AccountPrefs.getTempUsername(context) != null) {
				Intent i = new Intent(context, CLService.class);
				i.setAction(action);
				context.startService(i);
			}
		}
	}
}
