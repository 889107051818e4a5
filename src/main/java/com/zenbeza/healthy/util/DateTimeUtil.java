/*
 * Builds a new Locale.US formatter on every call, so digits stay ASCII whatever the device
 * language and no formatter is shared between threads. All times use the device's time zone.
 */
package com.zenbeza.healthy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores and shows them. DrinkData.dateTime is always "yyyy-MM-dd"; a time is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class DateTimeUtil {
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US);
	}

	public static String getDateStringByDate(Date date) {
		return format(DATE_FORMAT).format(date);
	}

	/** Today moved by dayOffset days, e.g. -1 is yesterday. */
	public static String getDateString(int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		// Calendar carries into month and year, e.g. -1 on the first of a month gives the last day
		// of the month before.
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return getDateStringByDate(calendar.getTime());
	}

	public static String getNowTime() {
		return format(TIME_FORMAT).format(new Date());
	}

	public static Date getLastSyncDate(String time) {
		try {
			return format(TIME_FORMAT).parse(time);
		} catch (ParseException e) {
			// An empty or malformed time gives the epoch, so a never-synced account counts as
			// synced long ago.
			return new Date(0);
		}
	}

	/** Minutes of the day as the time part of a stored time, e.g. 450 gives " 07:30:00". */
	public static String getHourMinuteSecondByIntTime(int minutes) {
		// 450 / 60 = 7 and 450 % 60 = 30; the leading space lets it follow a date string.
		return String.format(Locale.US, " %02d:%02d:00", minutes / 60, minutes % 60);
	}

	/** The hour and minute of a stored time, e.g. "2026-12-15 07:30:00" gives "07:30". */
	public static String getLastDrinkWaterTime(String time) {
		// A shorter string can't hold the minute, which ends at index 15.
		if (time == null || time.length() < 16) {
			return "--:--";
		}
		return time.substring(11, 16);
	}

	public static String getHistoryDrinkWaterTime(Date date) {
		return getDateStringByDate(date);
	}

	public static String getRefreshTime() {
		// Time of day only, e.g. for a last-refreshed label.
		return format("HH:mm:ss").format(new Date());
	}
}
