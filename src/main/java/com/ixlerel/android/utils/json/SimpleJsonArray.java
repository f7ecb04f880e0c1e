/*
 * Wraps a JSONArray for index-based reads. An element that cannot be read as an object becomes an
 * empty-object wrapper, whose getters then return their defaults.
 */
package com.ixlerel.android.utils.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleJsonArray implements Jsonable {

    private JSONArray json;

    public SimpleJsonArray(JSONArray jsonArray) {
        this.json = jsonArray;
    }

    /**
     * An out-of-range or non-object element gives a wrapper around a new empty object, never null.
     */
    public SimpleJson getJSONObject(int index) {
        SimpleJson simpleJson;
        try {
            simpleJson = new SimpleJson(json.getJSONObject(index));
        } catch (JSONException e) {
            simpleJson = new SimpleJson(new JSONObject());
        }
        return simpleJson;
    }

    public int length() {
        return json.length();
    }
}
