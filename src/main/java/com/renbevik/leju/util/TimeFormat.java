/*
 * Turns millisecond timestamps into text in fixed patterns, using the default locale and time
 * zone. Most methods build a new formatter per call, while formatMonthDay reuses one created
 * lazily. The methods that catch exceptions fall back to a fixed error message. The two with a
 * pending text return it for a timestamp of exactly -1.
 */
package com.renbevik.leju.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeFormat {

	public static String formatTimestamp(long msTimestamp) {
		Date date = new Date(msTimestamp);
		// This pattern gives 14 digits with no separators, which AudioHelper uses for recording
		// file names.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(date);
	}

	public static String formatDate(long msTimestamp) {
		Date date = new Date(msTimestamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	public static String formatYearMonth(long timestamp) {
		String result = "时间格式错误";
		try {
			result = new SimpleDateFormat("yyyy-MM")
					.format(new Date(timestamp));
		} catch (Exception e) {
		}
		return result;
	}

	private static SimpleDateFormat monthDayFormat = null;

	public static String formatMonthDay(long timestamp) {
		String result = "时间格式错误";
		try {
			if (monthDayFormat == null) {
				monthDayFormat = new SimpleDateFormat("MM-dd");
			}
			Date date = new Date(timestamp);
			result = monthDayFormat.format(date);
		} catch (Exception e) {
		}
		return result;
	}

	public static String formatDateTimeWeek(long timestamp) {
		String result = "时间格式错误";
		try {
			// E adds the short weekday name in the default locale.
			result = timestamp == -1l ? "时间待定" : new SimpleDateFormat(
					"yyyy-MM-dd HH:mm E").format(new Date(timestamp));
		} catch (Exception e) {
		}
		return result;
	}

	public static String formatHourMinute(long timestamp) {
		String result = "时间格式错误";
		try {
			result = timestamp == -1l ? "时间待定" : new SimpleDateFormat("HH:mm")
					.format(new Date(timestamp));
		} catch (Exception e) {
		}
		return result;
	}

	/** 10-23 10:12 */
	public static String formatMonthDayTime(long timestamp) {
		String result = "时间格式错误";
		try {
			result = new SimpleDateFormat("MM-dd HH:mm").format(new Date(
					timestamp));
		} catch (Exception e) {
		}
		return result;
	}

}
