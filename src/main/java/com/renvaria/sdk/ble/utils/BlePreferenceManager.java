/*
 * A static wrapper over one private SharedPreferences file, always opened through the application
 * context. savePreference chooses the typed put from the value's runtime type and stores any other
 * value as its toString; getPreference chooses the typed get from the default's type and returns
 * the default when the key is missing.
 */
package com.renvaria.sdk.ble.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences: values keep the type of the default they are read with.
 */
public final class BlePreferenceManager {
    public static final String PREFERENCES_NAME = "ble_sdk_preferences";

    private BlePreferenceManager() {
    }

    public static SharedPreferences preferences(Context context) {
        // The application context is used, so the same file is reached whichever Context a caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // A null value removes the key. Double, String and any other type go to the final branch:
        // 72.5 is stored as the string "72.5".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getPreference right after this call already sees the new value.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, T defaultValue) {
        SharedPreferences preferences = preferences(context);
        // A missing key returns the default unchanged, even when the default is null.
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        Object value;
        if (defaultValue instanceof Integer) {
            // The default's type has to match the type the value was saved with; SharedPreferences
            // throws ClassCastException when it does not, for example a String "165" read with the
            // int default 165.
            value = preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = preferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Double) {
            // Doubles are stored as strings by savePreference, so they are parsed back here:
            // "72.5" becomes 72.5.
            value = Double.valueOf(preferences.getString(key, defaultValue.toString()));
        } else {
            // A null default also ends up here and returns the stored string.
            value = preferences.getString(key, (String) defaultValue);
        }
        return (T) value;
    }
}
