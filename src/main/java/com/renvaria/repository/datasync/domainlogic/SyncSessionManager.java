package com.renvaria.repository.datasync.domainlogic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the data sync between launches. "Existing user first time" is set when a signed-in
 * user pairs a band again: the next sync then restores the user's history first.
 */
public class SyncSessionManager {
    private static final String PREF_NAME = "cove_sync_session";
    private static final String KEY_EXISTING_USER_FIRST_TIME = "existing_user_first_time";

    private static SyncSessionManager instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private SyncSessionManager(Context context) {
        appContext = context.getApplicationContext();
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SyncSessionManager getInstance(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SyncSessionManager(context);
        }
        return instance;
    }

    public boolean isExistingUserFirstTime() {
        return preferences.getBoolean(KEY_EXISTING_USER_FIRST_TIME, false);
    }

    public void setExistingUserFirstTime(boolean firstTime) {
        preferences.edit().putBoolean(KEY_EXISTING_USER_FIRST_TIME, firstTime).apply();
    }
}
