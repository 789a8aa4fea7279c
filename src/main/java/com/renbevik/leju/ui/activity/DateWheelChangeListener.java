/*
 * Whenever a wheel changes, rebuilds the chosen date from curYear and the month, day, hour and
 * minute wheels. The result is shown on the year button and in the date text.
 */
package com.renbevik.leju.ui.activity;

import com.renbevik.leju.ui.widget.wheel.WheelChangeListener;
import com.renbevik.leju.util.TimeFormat;

import java.util.Calendar;

final  class  DateWheelChangeListener implements WheelChangeListener {
	private DateActivity activity;

	DateWheelChangeListener(DateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onWheelChanged() {
		// The calendar starts from the current time, so seconds and milliseconds keep their
		// current values.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, activity.curYear);
		calendar.set(Calendar.MONTH, activity.month.getCurrentItem());
		// The day wheel is zero-based while DAY_OF_MONTH starts at 1, so item 0 is day 1.
		calendar.set(Calendar.DAY_OF_MONTH, activity.day.getCurrentItem() + 1);
		calendar.set(Calendar.HOUR_OF_DAY, activity.hour.getCurrentItem());
		// Each minute item is a quarter hour, so item 3 gives minute 45.
		calendar.set(Calendar.MINUTE, activity.mins.getCurrentItem() * 15);
		activity.selectYearButton.setText(calendar.get(Calendar.YEAR) + "");
		activity.dateText.setText(TimeFormat.formatMonthDayTime(calendar.getTimeInMillis()));

	}

}
