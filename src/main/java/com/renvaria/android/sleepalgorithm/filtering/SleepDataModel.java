/*
 * Holds one staged night as filled in by SleepData.parse: the clock times when sleep started and
 * ended, and the minute count for each stage. It only stores values and checks none of them.
 */
package com.renvaria.android.sleepalgorithm.filtering;

/** A staged night: when sleep began and ended (-1 when no sleep was found) and minutes by stage. */
public class SleepDataModel {
    /**
     * This field and the other three time fields stay -1 when parse finds no stretch of sleep,
     * because parse sets the times only once a start has been found.
     */
    private int sleepStartHour = -1;
    private int sleepStartMinute = -1;
    /**
     * Counted from the minute after the last sleeping one, on a 24-hour clock. For example, a last
     * sleeping minute at byte 1139 gives (12 + 1140/60) % 24 = 7 and minute 1140 % 60 = 0.
     */
    private int sleepEndHour = -1;
    private int sleepEndMinute = -1;
    private int countTotalSleep;
    private int countOfDeepSleepMinutes;
    private int countOfLightSleepMinutes;
    /**
     * Counts awake minutes only inside the sleep window, so waking before the first stretch or
     * after the last is left out.
     */
    private int countOfAwakeMinutes;

    public int getSleepStartHour() { return sleepStartHour; }
    public void setSleepStartHour(int sleepStartHour) { this.sleepStartHour = sleepStartHour; }
    public int getSleepStartMinute() { return sleepStartMinute; }
    public void setSleepStartMinute(int sleepStartMinute) { this.sleepStartMinute = sleepStartMinute; }
    public int getSleepEndHour() { return sleepEndHour; }
    public void setSleepEndHour(int sleepEndHour) { this.sleepEndHour = sleepEndHour; }
    public int getSleepEndMinute() { return sleepEndMinute; }
    public void setSleepEndMinute(int sleepEndMinute) { this.sleepEndMinute = sleepEndMinute; }
    /** Deep plus light minutes. */
    public int getCountTotalSleep() { return countTotalSleep; }
    public void setCountTotalSleep(int countTotalSleep) { this.countTotalSleep = countTotalSleep; }
    public int getCountOfDeepSleepMinutes() { return countOfDeepSleepMinutes; }
    public void setCountOfDeepSleepMinutes(int v) { this.countOfDeepSleepMinutes = v; }
    public int getCountOfLightSleepMinutes() { return countOfLightSleepMinutes; }
    public void setCountOfLightSleepMinutes(int v) { this.countOfLightSleepMinutes = v; }
    public int getCountOfAwakeMinutes() { return countOfAwakeMinutes; }
    public void setCountOfAwakeMinutes(int v) { this.countOfAwakeMinutes = v; }
}
