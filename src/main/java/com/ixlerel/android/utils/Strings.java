package com.ixlerel.android.utils;

public class Strings {
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * @return str, or defaultStr when str is null
	 */
	public static String defaultString(String str, String defaultStr) {
		return str == null ? defaultStr : str;
	}
}
