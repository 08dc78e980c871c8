package com.renvaria.android.khalert.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvaria.android.khalert.preference.model.ThresholdConfig;
import com.renvaria.android.khalert.preference.model.UserHealthStatus;

/**
 * Settings of the KH alert: the band whose readings are analyzed, when the user was last alerted,
 * the health status from the server and the thresholds readings are judged by.
 */
public class KHAlertPreferenceManager {
    private static final String PREF_FILE = "KH_ALERT_PREF";
    private static final String KEY_SERIAL_NO = "serial_no";
    private static final String KEY_LAST_ALERTED = "last_alerted_timestamp";
    private static final String KEY_HEALTH_STATUS = "user_health_status";

    /** Fever: 38.0 deg C or more; three such readings alert. */
    private static final ThresholdConfig TEMPERATURE_THRESHOLDS = new ThresholdConfig(0.0, 38.0, 3, null);
    /** Resting heart rate outside 40..120 bpm; three such readings alert. */
    private static final ThresholdConfig HEART_RATE_THRESHOLDS = new ThresholdConfig(40.0, 120.0, 3, null);

    private static KHAlertPreferenceManager instance;
    private final SharedPreferences preferences;

    private KHAlertPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized KHAlertPreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new KHAlertPreferenceManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Serial number (MAC address) of the band whose readings are analyzed; null until saved. */
    public String getSerialNo() {
        return preferences.getString(KEY_SERIAL_NO, null);
    }

    public void setSerialNo(String serialNo) {
        preferences.edit().putString(KEY_SERIAL_NO, serialNo).apply();
    }

    /** When the user was last alerted (ms); 0 until then, so the first analysis reads everything. */
    public long getLastAlertedTimeStamp() {
        return preferences.getLong(KEY_LAST_ALERTED, 0L);
    }

    public void setLastAlertedTimeStamp(long timestamp) {
        preferences.edit().putLong(KEY_LAST_ALERTED, timestamp).apply();
    }

    public void saveHealthStatusInfo(UserHealthStatus userHealthStatus) {
        preferences.edit().putString(KEY_HEALTH_STATUS, new Gson().toJson(userHealthStatus)).apply();
    }

    public ThresholdConfig getTemperatureThresholdConfig() {
        return TEMPERATURE_THRESHOLDS;
    }

    public ThresholdConfig getHeartRateThresholdConfig() {
        return HEART_RATE_THRESHOLDS;
    }
}
