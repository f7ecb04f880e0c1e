package com.ixlerel.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * How long ago the date was: minutes or hours within a day, the date and time after that.
	 */
	public static String relaiteDateString(Date date) {
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
