package com.renvaria.android.sleepalgorithm.filtering;

/**
 * The KaHa (Stride) bands' night: each minute's code is the band's movement count for that minute
 * (0 = still). Up to {@link #DEEP_MAX_MOVEMENT} is deep sleep, up to {@link #LIGHT_MAX_MOVEMENT}
 * light sleep, more is awake.
 */
public class StrideParsedSleepDataV2 extends SleepData {

    public static final int DEEP_MAX_MOVEMENT = 2;
    public static final int LIGHT_MAX_MOVEMENT = 19;

    public StrideParsedSleepDataV2(byte[] data, SUPPORTED_ENCODING encoding) {
        parse(data);
    }

    @Override
    protected int stageOf(int code) {
        if (code <= DEEP_MAX_MOVEMENT) {
            return DEEP;
        }
        return code <= LIGHT_MAX_MOVEMENT ? LIGHT : AWAKE;
    }
}
