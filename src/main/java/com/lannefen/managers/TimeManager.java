package com.lannefen.managers;

/**
 * Time spans in milliseconds; only ONE_WEEK is visible outside the class.
 */
public class TimeManager {
	private static final long ONE_MINUTE = 60000;
	private static final long ONE_HOUR = 3600000;
	private static final long ONE_DAY = 86400000;

	public final static long ONE_WEEK = 604800000;
}
