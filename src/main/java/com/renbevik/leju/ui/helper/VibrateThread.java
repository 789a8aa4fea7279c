package com.renbevik.leju.ui.helper;

import android.os.Vibrator;

import com.renbevik.leju.CLApplication;

final class VibrateThread extends Thread {
	VibrateThread(String name) {
		super(name);
	}

	/**
	 * Vibrates for 100 ms off the caller's thread; this needs the VIBRATE permission.
	 */
	@Override
	public final void run() {
		((Vibrator) CLApplication.getInstance().getSystemService("vibrator"))
				.vibrate(100L);
	}
}
