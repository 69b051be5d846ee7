/*
 * Date helper for local midnight.
 */
package com.lannefen.util;

import java.util.Calendar;

public class Utils {

	/**
	 * Epoch milliseconds of today at 00:00:00.000 local time, the bound the episode queries compare
	 * airdate_long with.
	 */
	public static long getTodaysTimestamp() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// E.g. 14:35:12.345 today becomes 00:00:00.000 today in the device's default time zone.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
