package com.ixlerel.android.debug;

import android.util.Log;

import com.ixlerel.android.Constants;
import com.ixlerel.android.utils.json.SimpleJson;

import org.json.JSONObject;

/**
 * SimpleJson that logs the text it was parsed from.
 */
public class DebubSimpleJson extends SimpleJson {
	public DebubSimpleJson(JSONObject jsonObject, String source) {
		super(jsonObject);
		Log.d(Constants.LOG_TAG, source);
	}
}
