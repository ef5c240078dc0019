/*
 * Process-wide wrapper over one private SharedPreferences file, keyed by AppKey names; getInstance
 * must run before any put or get.
 */
package com.IxmeRex.sdk_android.helpers.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences, one per process.
 */
public enum AppPreferencesEnum {
    INSTANCE;

    private static final String PREFERENCES_NAME = "com.IxmeRex.sdk_android";

    private SharedPreferences preferences;

    public static AppPreferencesEnum getInstance(Context context) {
        // Rebinds on every call, and uses the application context so that the enum never holds an
        // Activity.
        INSTANCE.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return INSTANCE;
    }

    public void put(AppKey key, String value) {
        // apply() updates memory at once and writes to disk in the background. Keys are the enum
        // names, so AppKey.USER_ID is stored as "USER_ID".
        preferences.edit().putString(key.name(), value).apply();
    }

    public void put(AppKey key, int value) {
        preferences.edit().putInt(key.name(), value).apply();
    }

    public void put(AppKey key, boolean value) {
        preferences.edit().putBoolean(key.name(), value).apply();
    }

    public String getString(AppKey key, String defaultValue) {
        return preferences.getString(key.name(), defaultValue);
    }

    /**
     * Reading a key as a different type from the one it was stored as throws ClassCastException.
     */
    public int getInt(AppKey key, int defaultValue) {
        return preferences.getInt(key.name(), defaultValue);
    }

    public boolean getBoolean(AppKey key, boolean defaultValue) {
        return preferences.getBoolean(key.name(), defaultValue);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
