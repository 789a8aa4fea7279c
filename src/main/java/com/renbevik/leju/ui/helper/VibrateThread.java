/*
 * Runs a single 100-millisecond vibration on its own thread, fetching the vibrator service from
 * the application context.
 */
package com.renbevik.leju.ui.helper;

import android.content.Context;
import android.os.Vibrator;

import com.renbevik.leju.CLApplication;

final class VibrateThread extends Thread {
	VibrateThread(String name) {
		super(name);
	}

	@Override
	public final void run() {
		((Vibrator) CLApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE))
				.vibrate(100L);
	}
}
