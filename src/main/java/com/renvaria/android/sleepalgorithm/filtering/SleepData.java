package com.renvaria.android.sleepalgorithm.filtering;

import com.renvaria.android.sleepalgorithm.filtering.model.FilteredSleepData;

/**
 * One night of per-minute sleep codes, one byte a minute, staged into deep, light and awake.
 * Byte i is the minute i after 12:00 of the day before (the window SleepRepository reads), so
 * 1440 bytes cover noon to noon; 0xff marks a minute with no value. Each band family codes its
 * minutes its own way ({@link #stageOf}); the filtering is shared: the night runs from the first
 * to the last stretch of at least {@link #MIN_SLEEP_RUN} sleeping minutes, and only minutes inside
 * it are counted (awake minutes inside it as awake, minutes without a value not at all).
 */
public abstract class SleepData {

    public enum SUPPORTED_ENCODING {
        /** The bytes are the band's codes as stored, one per minute. */
        ENCODING_NONE
    }

    protected static final int NO_VALUE = -1;
    protected static final int DEEP = 0;
    protected static final int LIGHT = 1;
    protected static final int AWAKE = 2;

    /** Consecutive sleeping minutes that make a stretch of sleep. */
    public static final int MIN_SLEEP_RUN = 10;
    /** Byte 0 is 12:00. */
    private static final int FIRST_HOUR = 12;

    private SleepDataModel sleepDataModel;
    private FilteredSleepData filteredSleepData;

    /** The stage of one minute: DEEP, LIGHT, AWAKE or NO_VALUE; code is the byte read unsigned. */
    protected abstract int stageOf(int code);

    protected final void parse(byte[] data) {
        int[] stages = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            int code = data[i] & 0xff;
            stages[i] = code == 0xff ? NO_VALUE : stageOf(code);
        }
        int start = -1;
        int end = -1;
        int run = 0;
        for (int i = 0; i < stages.length; i++) {
            boolean asleep = stages[i] == DEEP || stages[i] == LIGHT;
            run = asleep ? run + 1 : 0;
            if (run >= MIN_SLEEP_RUN) {
                if (start < 0) {
                    start = i - run + 1;
                }
                end = i;
            }
        }
        if (end >= 0) {
            // The last stretch goes on while the minutes stay asleep.
            while (end + 1 < stages.length && (stages[end + 1] == DEEP || stages[end + 1] == LIGHT)) {
                end++;
            }
        }

        int hours = (data.length + 59) / 60;
        int[] hourlyDeep = new int[hours];
        int[] hourlyLight = new int[hours];
        int[] hourlyAwake = new int[hours];
        SleepDataModel model = new SleepDataModel();
        if (start >= 0) {
            for (int i = start; i <= end; i++) {
                switch (stages[i]) {
                    case DEEP:
                        hourlyDeep[i / 60]++;
                        break;
                    case LIGHT:
                        hourlyLight[i / 60]++;
                        break;
                    case AWAKE:
                        hourlyAwake[i / 60]++;
                        break;
                    default:
                        break;
                }
            }
            model.setSleepStartHour((FIRST_HOUR + start / 60) % 24);
            model.setSleepStartMinute(start % 60);
            // Sleep ends when the minute after the last sleeping one begins.
            model.setSleepEndHour((FIRST_HOUR + (end + 1) / 60) % 24);
            model.setSleepEndMinute((end + 1) % 60);
        }
        model.setCountOfDeepSleepMinutes(sum(hourlyDeep));
        model.setCountOfLightSleepMinutes(sum(hourlyLight));
        model.setCountOfAwakeMinutes(sum(hourlyAwake));
        model.setCountTotalSleep(model.getCountOfDeepSleepMinutes() + model.getCountOfLightSleepMinutes());
        sleepDataModel = model;
        filteredSleepData = new FilteredSleepData(hourlyDeep, hourlyLight, hourlyAwake);
    }

    private static int sum(int[] values) {
        int total = 0;
        for (int v : values) {
            total += v;
        }
        return total;
    }

    public SleepDataModel getSleepDataModel() {
        return sleepDataModel;
    }

    public FilteredSleepData getFilteredSleepData() {
        return filteredSleepData;
    }
}
