/*
 * One tick of the resend countdown, run on the UI thread. While secondsLeft is positive, it shows
 * the count and decrements it. At zero it restores the resend label, re-enables the button and
 * cancels its own timer task.
 */
package com.renbevik.leju.ui.register;

final class CountdownTask implements Runnable {

	private CountdownTimerTask timerTask;

	CountdownTask(CountdownTimerTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public final void run() {
		// Starting from 60, the label runs 60 down to 1, and the following tick ends the
		// countdown.
		if (timerTask.activity.secondsLeft > 0) {
			timerTask.activity.sendButton.setText(timerTask.activity.secondsLeft+"秒后");
			timerTask.activity.secondsLeft--;
		} else {
			timerTask.activity.sendButton.setText("重发短信");
			timerTask.activity.sendButton.setEnabled(true);
			this.timerTask.cancel();
			timerTask.activity.countdownTimer.purge();
		}
	}
}
