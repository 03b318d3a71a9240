package com.obdalia.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject without checked exceptions: built with put, or read from one element of an array.
 * A missing key reads as "" (or an empty object).
 */
public class JSONUtils {

    private final JSONObject jsonObject;

    public JSONUtils() {
        this(new JSONObject());
    }

    public JSONUtils(JSONArray jsonArray, int position) {
        this(jsonArray.optJSONObject(position));
    }

    private JSONUtils(JSONObject jsonObject) {
        this.jsonObject = jsonObject != null ? jsonObject : new JSONObject();
    }

    public void put(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public String getString(String key) {
        return jsonObject.optString(key);
    }

    public JSONUtils getJSONObject(String key) {
        return new JSONUtils(jsonObject.optJSONObject(key));
    }
}
