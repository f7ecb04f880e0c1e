package com.ixlerel.android.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Collections2 {
	/**
	 * Unlike Arrays.asList, the list can grow.
	 */
	public static <T> List<T> arrayToList(T[] array) {
		return new ArrayList<T>(Arrays.asList(array));
	}
}
