package com.ixlerel.android.debug;

import android.util.Log;

import com.ixlerel.android.Constants;
import com.ixlerel.android.utils.json.SimpleJsonArray;

import org.json.JSONArray;

/**
 * SimpleJsonArray that logs the text it was parsed from.
 */
public class DebugSimpleJsonArray extends SimpleJsonArray {
	public DebugSimpleJsonArray(JSONArray jsonArray, String source) {
		super(jsonArray);
		Log.d(Constants.LOG_TAG, source);
	}
}
