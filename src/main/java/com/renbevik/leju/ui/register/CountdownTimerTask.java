/*
 * Timer tick that posts a CountdownTask to the UI thread, because the Timer's own thread must not
 * touch views.
 */
package com.renbevik.leju.ui.register;

import java.util.TimerTask;

final class CountdownTimerTask extends TimerTask{

	final RegisterVerifiedActivity activity;

	CountdownTimerTask(RegisterVerifiedActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.runOnUiThread(new CountdownTask(this));
	}
}
