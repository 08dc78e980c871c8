package com.renvaria.covepreferences;

import android.content.Context;
import android.content.SharedPreferences;

/** Fitness-social (buddies, leaderboard) state of the user. */
public class FitnessSocialManager {
    private static final String PREF_NAME = "cove_fitness_social";

    private static FitnessSocialManager instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private FitnessSocialManager(Context context) {
        appContext = context.getApplicationContext();
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized FitnessSocialManager getInstance(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new FitnessSocialManager(context);
        }
        return instance;
    }

    public void clearPreferences(Context context) {
        preferences.edit().clear().apply();
    }
}
