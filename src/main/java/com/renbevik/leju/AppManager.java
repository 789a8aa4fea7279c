/*
 * Holds one process-wide set of feature managers, all built from the application context when the
 * class is first used, and drives their joint start and stop. It also offers static helpers that
 * arm or cancel an alarm which later broadcasts an intent to a given receiver class. The static
 * instance calls CLApplication.getInstance() while the class initializes, so this class must not
 * be touched before the application's onCreate has run.
 */
package com.renbevik.leju;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.chat.MessageManager;
import com.renbevik.leju.circle.BlackListManager;
import com.renbevik.leju.circle.CircleManager;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.share.ActivityManager2;
import com.renbevik.leju.share.ShareManager;
import com.renbevik.leju.telephony.ImsiReader;

public final class AppManager {

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	public static final AppManager instance = new AppManager();
	private Context context;
	private AccountManager accountManager;
	private ShareManager shareManager;
	private ActivityManager2 activityManager;
	private MessageManager messageManager;
	private CircleManager circleManager;
	private ImsiReader imsiReader;
	private BlackListManager blackListManager;

	private AppManager() {
		Logger.debug("new CLManager.");
		// Every manager below receives this application context rather than a shorter-lived one.
		context = CLApplication.getInstance();
		accountManager = new AccountManager(context);
		shareManager = new ShareManager(context);
		activityManager = new ActivityManager2(context);
		messageManager = new MessageManager(context);
		circleManager = new CircleManager(context);
		imsiReader = new ImsiReader(context);
		blackListManager = new BlackListManager(context);
	}

	/**
	 * Arms a one-time alarm that broadcasts intentAction to tClass after delayInSeconds. For
	 * example, 30 fires at elapsedRealtime() + 30000 ms on the ELAPSED_REALTIME_WAKEUP clock,
	 * which counts time asleep and wakes the device. A delay of zero or less only cancels.
	 */
	public static void scheduleBroadcast(int delayInSeconds,
			Class tClass, int pendingRequestCode,
			String intentAction) {
		Intent intent = new Intent(CLApplication.getInstance(),
				tClass);
		intent.setAction(intentAction);

		PendingIntent pd = PendingIntent.getBroadcast(
				CLApplication.getInstance(), pendingRequestCode, intent, 0);

		AlarmManager am = (AlarmManager) CLApplication.getInstance()
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first makes each call replace any alarm armed with the same class, action and
		// request code, since those decide which PendingIntent matches.
		am.cancel(pd);

		if (delayInSeconds > 0) {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + delayInSeconds * 1000, pd);
		}
	}

	/**
	 * Matches alarms whose PendingIntent used request code 1 and an intent for tClass with no
	 * action set, because both are compared when the PendingIntent to cancel is looked up.
	 */
	public static void cancelBroadcast(Class tClass) {
		Intent intent = new Intent(CLApplication.getInstance(),
				tClass);

		PendingIntent pd = PendingIntent.getBroadcast(
				CLApplication.getInstance(), 1, intent, 0);
		AlarmManager am = (AlarmManager) CLApplication.getInstance()
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pd);

	}

	/**
	 * Registration steps run before the black list request. Offline accounts send no request, and
	 * the black list manager receives the reply.
	 */
	public final void start() {
		shareManager.registerNotifications();
		activityManager.registerPushListeners();
		messageManager.register();
		circleManager.syncCircleAndContact();
		if (!accountManager.isOffline()) {
			Packet packet = MessageFactory.queryBlackList(accountManager.getAccount().getDetails());
			// If ImcpManager has no provider yet, sendRequest only logs and the query is dropped,
			// so the black list is requested only after connect has run.
			ImcpManager.instance.sendRequest(packet, blackListManager);
		}
	}

	/**
	 * Unregisters in the reverse order of start, then releases the account; circle data synced in
	 * start is left as it is.
	 */
	public final void stop() {
		messageManager.unregister();
		activityManager.unregisterPushListeners();
		shareManager.unregisterNotifications();
		accountManager.release();
	}

	public final AccountManager getAccountManager() {
		return accountManager;
	}

	public final ShareManager getShareManager() {
		return shareManager;
	}

	public final ActivityManager2 getActivityManager() {
		return activityManager;
	}

	public final MessageManager getMessageManager() {
		return messageManager;
	}

	public final CircleManager getCircleManager() {
		return circleManager;
	}

	public final ImsiReader getImsiReader() {
		return imsiReader;
	}

	public final BlackListManager getBlackListManager() {
		return blackListManager;
	}
}
