/*
 * Converts date text from one format to another with SimpleDateFormat, creating both formatters on
 * every call.
 */
package com.dalrivia.didi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/*
 * 时间工具
 */
public class TimeUtils {

	/**
	 * 把表单的日期(如 2026-3-7)按 pattern 显示，读不出的文本原样返回
	 */
	public static String formatDate(String date, String pattern) {
		if (date == null) {
			return date;
		}
		SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
		// Non-lenient parsing makes an impossible date such as month 2, day 30 fail instead of
		// rolling into the next month, so the text comes back as given.
		in.setLenient(false);
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).format(in.parse(date.trim()));
		} catch (ParseException e) {
			return date;
		}
	}
}
