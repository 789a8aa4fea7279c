/*
 * Wheel listener that passes curYear and the month and day wheels to DateActivity.updateDays each
 * time it fires.
 */
package com.renbevik.leju.ui.activity;

import com.renbevik.leju.ui.widget.wheel.WheelChangeListener;

final  class  DateWheelStopListener implements WheelChangeListener {
	private DateActivity activity;

	DateWheelStopListener(DateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onWheelChanged() {
		activity.updateDays(activity.curYear, activity.month, activity.day);

	}

}
