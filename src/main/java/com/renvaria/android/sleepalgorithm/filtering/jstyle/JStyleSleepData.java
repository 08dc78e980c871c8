package com.renvaria.android.sleepalgorithm.filtering.jstyle;

import com.renvaria.android.sleepalgorithm.filtering.SleepData;

/**
 * A J-Style band's night. The band gives one sleep value per five minutes, which the formatter
 * spreads over the minutes: 0..14 is deep sleep, 15..200 light sleep, above 200 awake
 * (JStyle1810GFormatter.convertSleepToHourData counts the hours the same way).
 */
public abstract class JStyleSleepData extends SleepData {

    public enum SUPPORTED_ENCODING {
        /** The bytes are the band's values as stored, one per minute. */
        ENCODING_NONE
    }

    public static final int DEEP_MAX = 14;
    public static final int LIGHT_MAX = 200;

    @Override
    protected int stageOf(int code) {
        if (code <= DEEP_MAX) {
            return DEEP;
        }
        return code <= LIGHT_MAX ? LIGHT : AWAKE;
    }
}
