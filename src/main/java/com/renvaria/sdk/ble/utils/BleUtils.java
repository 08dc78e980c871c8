package com.renvaria.sdk.ble.utils;

import android.content.Context;

/**
 * Small helpers of the SDK: empty checks and the steps-to-calories/meters formulas, which use the
 * height and weight the band accepted (defaults 165 cm, 55 kg).
 */
public final class BleUtils {
    private BleUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isEmpty(Object[] values) {
        return values == null || values.length == 0;
    }

    /** Stride is 41.3% of height, as SaveFitnessProfileReq sends it. */
    public static double getMeters(int steps, Context context) {
        int height = BlePreferenceManager.getPreference(context, CommonPreference.USER_HEIGHT, 165);
        return steps * height * 0.413 / 100.0;
    }

    /** Walking burns about 0.5 kcal per kg per km. */
    public static double getCalories(int steps, Context context) {
        int weight = BlePreferenceManager.getPreference(context, CommonPreference.USER_WEIGHT, 55);
        return weight * getMeters(steps, context) / 1000.0 * 0.5;
    }
}
