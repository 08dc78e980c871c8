package com.renvaria.sdk.ble.model;

/**
 * The enum for different fitness activities.
 */
public enum ActivityType {
    /**
     * Constant order sets each ordinal(), so reordering changes ordinal values.
     */
    WALK,
    SLEEP,
    JOG,
    RUN,
    UV,
    HEART_RATE,
    RR,
    HR_BP
}
