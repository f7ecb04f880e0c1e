/*
 * Wraps a JSONObject so callers can read fields without handling JSONException. Each getter
 * returns a fixed default when the key is missing or the value cannot be converted. Nested objects
 * and arrays come back wrapped again, so lookups can be chained. Dates are parsed with one
 * formatter shared by every instance.
 */
package com.ixlerel.android.utils.json;

import com.ixlerel.android.utils.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleJson implements Jsonable {

    /**
     * The Z field expects a numeric zone offset such as +0200. getDate returns null for text
     * without one.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    private static final SimpleDateFormat format = new SimpleDateFormat(
            DATE_FORMAT);

    private JSONObject json;

    public SimpleJson(JSONObject jsonObject) {
        this.json = jsonObject;
    }

    public String getString(String name) {
        String value = "";
        try {
            value = json.getString(name);
        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * A missing key or an unconvertible value gives 0, so a stored 0 cannot be told apart from
     * absence. The boxed result is never null.
     */
    public Long getLong(String name) {
        long value = 0;
        try {
            value = json.getLong(name);
        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * Same default rule as getLong. For example, {"n":"x"} makes getInt("n") return 0.
     */
    public Integer getInt(String name) {
        int value = 0;
        try {
            value = json.getInt(name);
        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * Returns false both for a stored false and for a missing or non-boolean value.
     */
    public boolean getBoolean(String name) {
        boolean value = false;
        try {
            value = json.getBoolean(name);
        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * Reads a double and narrows it to float, so digits beyond float precision are lost.
     */
    public Float getFloat(String name) {
        Float value = 0.0f;
        try {
            value = (float) json.getDouble(name);
        } catch (JSONException e) {

        }
        return value;
    }

    public Double getDouble(String name) {
        double value = 0.0;
        try {
            value = json.getDouble(name);
        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * Unlike getJsonArray, this returns null on failure, so callers must check for null before
     * chaining another getter.
     */
    public SimpleJson getJsonObject(String name) {
        SimpleJson simpleJson = null;
        try {
            simpleJson = new SimpleJson(json.getJSONObject(name));
        } catch (JSONException e) {

        }
        return simpleJson;
    }

    /**
     * Falls back to a wrapper around an empty array, so length() is 0 and loops over the result
     * simply do not run.
     */
    public SimpleJsonArray getJsonArray(String name) {
        SimpleJsonArray simpleJsonArray = null;
        try {
            simpleJsonArray = new SimpleJsonArray(json.getJSONArray(name));
        } catch (JSONException e) {
            simpleJsonArray = new SimpleJsonArray(new JSONArray());
        }

        return simpleJsonArray;
    }

    /**
     * Returns null when the key is missing, the value is empty, or it does not match DATE_FORMAT.
     */
    public Date getDate(String name) {
        Date date = null;
        try {
            String dateTime = json.getString(name);
            if (Strings.isNotEmpty(dateTime)) {
                date = format.parse(dateTime);
            } 
        } catch (Exception e) {
        	
        }
        return date;
    }

    @Override
    public String toString() {
        return json.toString();
    }

}
