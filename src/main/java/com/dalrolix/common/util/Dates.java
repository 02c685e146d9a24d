/*
 * Date and time helpers: pattern constants for SimpleDateFormat, formatting and parsing through
 * one shared formatter whose pattern is set again on every call, conversion of a yyyy-MM-dd
 * HH:mm:ss string to epoch milliseconds, a click check that remembers the last accepted click, and
 * a mm:ss formatter for durations.
 */
package com.dalrolix.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Dates {

	public static final String DATE_EEEE = "EEEE";
	public static final String DATE = "MM/dd日";
	public static final String MONTH = "yy/MM月";
	public static final String TIME = "dd/HH时";
	public static final String DATE_yyyyMMdd = "yyyyMMdd";
	public static final String DATE_yyyyMM = "yyyyMM";
	public static final String DATE_yyyy_MM_dd = "yyyy-MM-dd";
	public static final String DATE_yyyy_MM_dd1 = "yyyy/MM/dd";
	public static final String MM_dd="MM-dd";
	public static final String DATE_yyyyMMdd_china = "yyyy年MM月dd日";
	public static final String DATE_yyyyMMdd_E_china = "yyyy年MM月dd日 E";
	public static final String DATE_HH_mm_ss = "HH:mm:ss";
	public static final String DATE_MM_dd_HH_mms_s = "MM-dd HH:mm:ss";
	public static final String DATE_yyyyMMddHH = "yyyyMMddHH";
	public static final String DATE_yyyyMMddHHmm = "yyyyMMddHHmm";
	public static final String DATE_yyyyMMddHHmmss = "yyyyMMddHHmmss";
	public static final String DATE_yyyy_MM_dd_HH = "yyyy-MM-dd HH";
	public static final String DATE_yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
	public static final String DATE_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Shared by formatDate and parseDate; each call applies its own pattern first, so a pattern
	 * left by an earlier call never carries over.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat();

	/**
	 * @param date
	 * @param pattern
	 * @return formatDate
	 */
	public static String formatDate(Date date, String pattern) {
		sdf.applyPattern(pattern);
		try {
			// Any exception from format is printed and turned into a null result.
			return sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String formatDate(long time, String pattern) {
		sdf.applyPattern(pattern);
		try {
			return sdf.format(new Date(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param timeString
	 * @param pattern
	 * @return date 时间字符串转化成时间
	 */
	public static Date parseDate(String timeString, String pattern) {
		// Blank or whitespace-only input returns null without touching the formatter; unparsable
		// text also returns null.
		if (timeString == null || timeString.trim().length() == 0) {
			return null;
		}
		sdf.applyPattern(pattern);
		try {
			return sdf.parse(timeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param timeString
	 * @return
	 * 
	 *         返回值的单位是毫秒，时间是从 1970 年 1 月 1 日 00:00:00 GMT 计时的时间
	 */
	public static String getTimestamp(String timeString) {
		String timeTampString = null;
		// Uses its own formatter with a fixed pattern, leaving the shared one alone; "1970-01-01
		// 00:00:01" gives "1000" when the default time zone is UTC, and a bad string gives null.
		SimpleDateFormat sdf = new SimpleDateFormat(Dates.DATE_yyyy_MM_dd_HH_mm_ss);
		try {
			Date date = sdf.parse(timeString);
			long timeTamp = date.getTime();
			timeTampString = String.valueOf(timeTamp);
			return timeTampString;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeTampString;
	}

	/**
	 * @keyWords 点击过快
	 */
	public static long lastClickTime = 0l;

	/**
	 * A call less than 1000 ms after the last accepted click returns true and leaves lastClickTime
	 * unchanged, so the window counts from the last call that returned false; a gap of zero or
	 * less is accepted as a normal click.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static String long2String(long millis) {
		String time = null;
		// Example: 75000 ms gives 75 seconds, min 1 and second 15, written "01:15"; minutes are
		// not capped at 59, so 6000000 ms gives "100:00".
		int totalSecond = (int) millis / 1000;
		int min = totalSecond / 60;
		int second = totalSecond % 60;
		if (min < 10) {
			if (second < 10) {
				time = "0" + min + ":" + "0" + second;
			} else {
				time = "0" + min + ":" + second;
			}
		} else {
			if (second < 10) {
				time = min + ":" + "0" + second;
			} else {
				time = min + ":" + second;
			}
		}
		return time;
	}
}
