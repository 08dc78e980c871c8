package com.renvaria.covepreferences;

import android.content.Context;
import android.content.SharedPreferences;

/** Help and tips state (which hints the user has seen). */
public class HelpManager {
    private static final String PREF_NAME = "cove_help";

    private static HelpManager instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private HelpManager(Context context) {
        appContext = context.getApplicationContext();
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized HelpManager getInstance(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new HelpManager(context);
        }
        return instance;
    }

    public void clearPreferences(Context context) {
        preferences.edit().clear().apply();
    }
}
