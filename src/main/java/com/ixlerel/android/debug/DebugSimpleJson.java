package com.ixlerel.android.debug;

import android.util.Log;

import com.ixlerel.android.Constants;
import com.ixlerel.android.utils.json.SimpleJson;

import org.json.JSONObject;

/**
 * SimpleJson that logs the text it was parsed from.
 */
public class DebugSimpleJson extends SimpleJson {
	public DebugSimpleJson(JSONObject jsonObject, String source) {
		super(jsonObject);
		Log.d(Constants.LOG_TAG, source);
	}
}
