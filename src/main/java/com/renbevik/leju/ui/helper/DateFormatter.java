/*
 * Picks between two TimeFormat styles by comparing the timestamp's year with the current year.
 */
package com.renbevik.leju.ui.helper;

import com.renbevik.leju.util.TimeFormat;

import java.util.Calendar;

public final class DateFormatter {
	public static String formatSmartDate(long date) {
		Calendar mCalendar = Calendar.getInstance();
		// The current year must be read before setTimeInMillis, since the same Calendar is then
		// moved to the given date.
		int curYear = mCalendar.get(Calendar.YEAR);
		
		mCalendar.setTimeInMillis(date);
		int toYear = mCalendar.get(Calendar.YEAR);
		
		// dates in the current year omit the year
		if (curYear == toYear){
			return TimeFormat.formatMonthDayTime(date);
		} else {
			return TimeFormat.formatDate(date);
		}

	}
}
