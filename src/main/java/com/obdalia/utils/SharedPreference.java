package com.obdalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store: one preferences file shared by every screen and service.
 */
public class SharedPreference {

    private static final String PREF_NAME = "obdalia_prefs";
    private final SharedPreferences preferences;

    public SharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * An unknown key gives "", never null.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
