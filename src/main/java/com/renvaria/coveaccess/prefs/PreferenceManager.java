package com.renvaria.coveaccess.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server-side identity of this install (user device id, device agent, session id) and the API
 * server's base URL setting. initPreferenceMgr runs once from the Application.
 */
public class PreferenceManager {
    private static final String PREF_NAME = "cove_access";
    private static final String KEY_USER_DEVICE_ID = "user_device_id";
    private static final String KEY_DEVICE_AGENT = "device_agent";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_BASE_URL = "base_url";

    private static PreferenceManager instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        appContext = context.getApplicationContext();
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initPreferenceMgr(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PreferenceManager(context);
        }
    }

    /** Only after initPreferenceMgr. */
    public static PreferenceManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PreferenceManager.initPreferenceMgr was not called");
        }
        return instance;
    }

    public String getUserDeviceID() {
        return preferences.getString(KEY_USER_DEVICE_ID, null);
    }

    public void setUserDeviceID(String userDeviceId) {
        preferences.edit().putString(KEY_USER_DEVICE_ID, userDeviceId).apply();
    }

    public String getDeviceAgent() {
        return preferences.getString(KEY_DEVICE_AGENT, null);
    }

    public void setDeviceAgent(String deviceAgent) {
        preferences.edit().putString(KEY_DEVICE_AGENT, deviceAgent).apply();
    }

    public String getSessionId() {
        return preferences.getString(KEY_SESSION_ID, null);
    }

    public void setSessionId(String sessionId) {
        preferences.edit().putString(KEY_SESSION_ID, sessionId).apply();
    }

    /** The API server set for this install; null means the built-in one. */
    public String getBaseUrl() {
        return preferences.getString(KEY_BASE_URL, null);
    }

    public void setBaseUrl(String baseUrl) {
        preferences.edit().putString(KEY_BASE_URL, baseUrl).apply();
    }
}
