/*
 * Keeps the connected band's MAC address and a run-session flag in one private SharedPreferences
 * file. Every instance opens the same file. Writes use apply, which updates the in-memory value at
 * once and writes to disk in the background.
 */
package com.renvaria.android.activitymodes.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Activity-mode settings: the MAC address of the connected band and whether a run session is active.
 */
public class PreferenceManager {

    private static final String PREF_NAME = "activity_modes_prefs";
    private static final String KEY_CONNECTED_DEVICE_MAC = "connected_device_mac_address";
    private static final String KEY_RUN_SESSION_ACTIVE = "run_session_active";

    private final SharedPreferences preferences;

    public PreferenceManager(Context context) {
        // The application context keeps no Activity referenced by this object.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getConnectedDeviceMacAddress() {
        // Returns null when no address has been stored.
        return preferences.getString(KEY_CONNECTED_DEVICE_MAC, null);
    }

    public void setConnectedDeviceMacAddress(String macAddress) {
        // Passing null removes the stored address.
        preferences.edit().putString(KEY_CONNECTED_DEVICE_MAC, macAddress).apply();
    }

    public void setRunSessionActive(boolean active) {
        preferences.edit().putBoolean(KEY_RUN_SESSION_ACTIVE, active).apply();
    }
}
