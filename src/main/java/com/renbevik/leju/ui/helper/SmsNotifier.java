/*
 * Groups notification helpers: an optional vibration, sending an SMS whose send status comes back
 * as a send_sms_action broadcast carrying the contact id, and an optional receive sound. Vibration
 * and sound each check a setting on the signed-in account first, and only the value 1 turns them
 * on.
 */
package com.renbevik.leju.ui.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.SmsManager;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.R;
import com.renbevik.leju.provider.log.Logger;

import java.util.ArrayList;

public final class SmsNotifier {
	public static String actionSendSms = "send_sms_action";

	public static void vibrateIfEnabled() {
		if (AppManager.instance.getAccountManager().getAccount()
				.getVibrateMode() == 1)
			new VibrateThread("vibrate").start();
	}

	public static void sendSms(Context context, String msg, String phone,
			String contactId) {
		Logger.log("send sms :" + msg);

		SmsManager sm = SmsManager.getDefault();

		Intent actionMessageSendStatusIntent = new Intent(actionSendSms);
		actionMessageSendStatusIntent.putExtra("contactId", contactId);
		// The request code is the current time cut to an int, so calls at different moments get
		// separate PendingIntents; FLAG_UPDATE_CURRENT replaces the extras if one already matches.
		PendingIntent smsSendStatusPI = PendingIntent.getBroadcast(context,
				(int) System.currentTimeMillis(),
				actionMessageSendStatusIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// divideMessage splits text too long for one SMS into parts; each part is sent with the
		// same status intent, so one broadcast can arrive per part.
		ArrayList<String> messages = sm.divideMessage(msg);
		try {
			for (String str : messages) {
				sm.sendTextMessage(phone, null, str, smsSendStatusPI, null);
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException, which SmsManager throws for an empty number or text,
			// ends the loop and is only logged.
			e.printStackTrace();
		}
	}

	public static void playReceiveSound() {
		AudioManager audioManager = (AudioManager) CLApplication
				.getInstance().getSystemService(Context.AUDIO_SERVICE);
		// silent or vibrate ringer mode, or sound disabled
		if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
				|| (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
				|| (AppManager.instance.getAccountManager().getAccount()
						.getReceiveSoundMode() != 1))
			return;

		// MediaPlayer.create returns null if it fails; the resulting NullPointerException from
		// setOnCompletionListener is caught below. The player is released once the sound ends.
		MediaPlayer player = MediaPlayer.create(
				CLApplication.getInstance(), R.raw.receive);
		try {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
