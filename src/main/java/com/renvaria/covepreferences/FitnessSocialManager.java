package com.renvaria.covepreferences;

import android.content.Context;
import android.content.SharedPreferences;

/** Fitness-social (buddies, leaderboard) state of the user. */
public class FitnessSocialManager {
    private static final String PREF_NAME = "cove_fitness_social";

    private static FitnessSocialManager instance;
    private final SharedPreferences preferences;

    private FitnessSocialManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized FitnessSocialManager getInstance(Context context) {
        if (instance == null) {
            instance = new FitnessSocialManager(context);
        }
        return instance;
    }

    public void clearPreferences(Context context) {
        preferences.edit().clear().apply();
    }
}
