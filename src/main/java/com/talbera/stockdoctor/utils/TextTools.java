/*
 * Small text helpers: a timestamp in the device's local time zone, and a boolean-to-int mapping.
 */
package com.talbera.stockdoctor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextTools {

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentData() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static int booleanToInt(boolean value) {
		// True gives 1, false gives 0.
		return value ? 1 : 0;
	}
}
