package com.renvaria.android.sleepalgorithm.filtering;

import com.renvaria.sdk.ble.api.response.SleepDataRes;

/**
 * The KaHa (Stride) bands' night: each minute holds the band's own code (SleepDataRes): 0 band not
 * worn, 1 awake, 2 light sleep, 3 deep sleep. Any other code counts as no value.
 */
public class StrideParsedSleepDataV2 extends SleepData {

    public StrideParsedSleepDataV2(byte[] data, SUPPORTED_ENCODING encoding) {
        parse(data);
    }

    @Override
    protected int stageOf(int code) {
        switch (code) {
            case SleepDataRes.DEEP:
                return DEEP;
            case SleepDataRes.LIGHT:
                return LIGHT;
            case SleepDataRes.AWAKE:
                return AWAKE;
            default:
                return NO_VALUE;
        }
    }
}
