/*
 * Mutable bean for one finished ECG measurement: start and end times as strings, eight integer
 * results and two sample lists, integer ECG and float PPG. Both lists start empty rather than
 * null, so a reader can iterate them even when no samples were added. The getters return the live
 * list, so adding to it changes this bean, while the setters replace the list reference.
 */
package com.renvaria.android.bleabstract.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of one ECG measurement, with its ECG and PPG samples.
 */
public class ECGResultResponse {
    /**
     * Times are kept as strings exactly as set; nothing here parses or orders them, so an end
     * before the start is not caught.
     */
    private String startDateTime;
    private String endDateTime;
    /**
     * Each numeric result defaults to 0 when unset, which a reader cannot tell apart from a real
     * reading of 0.
     */
    private int hrvValue;
    private int heartRateValue;
    private int avBlockValue;
    private int stressValue;
    private int highBpValue;
    private int lowBpValue;
    private int moodValue;
    private int breathValue;
    /**
     * ECG samples are Integer and PPG samples Float; the two lists are independent and need not
     * have the same length.
     */
    private List<Integer> queueEcg = new ArrayList<>();
    private List<Float> queuePpg = new ArrayList<>();
    private String mMacAddress;

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getHrvValue() {
        return hrvValue;
    }

    public void setHrvValue(int hrvValue) {
        this.hrvValue = hrvValue;
    }

    public int getHeartRateValue() {
        return heartRateValue;
    }

    public void setHeartRateValue(int heartRateValue) {
        this.heartRateValue = heartRateValue;
    }

    public int getAvBlockValue() {
        return avBlockValue;
    }

    public void setAvBlockValue(int avBlockValue) {
        this.avBlockValue = avBlockValue;
    }

    public int getStressValue() {
        return stressValue;
    }

    public void setStressValue(int stressValue) {
        this.stressValue = stressValue;
    }

    public int getHighBpValue() {
        return highBpValue;
    }

    public void setHighBpValue(int highBpValue) {
        this.highBpValue = highBpValue;
    }

    public int getLowBpValue() {
        return lowBpValue;
    }

    public void setLowBpValue(int lowBpValue) {
        this.lowBpValue = lowBpValue;
    }

    public int getMoodValue() {
        return moodValue;
    }

    public void setMoodValue(int moodValue) {
        this.moodValue = moodValue;
    }

    public int getBreathValue() {
        return breathValue;
    }

    public void setBreathValue(int breathValue) {
        this.breathValue = breathValue;
    }

    public List<Integer> getQueueEcg() {
        return queueEcg;
    }

    /**
     * Passing null replaces the empty default, so getQueueEcg can then return null.
     */
    public void setQueueEcg(List<Integer> queueEcg) {
        this.queueEcg = queueEcg;
    }

    public List<Float> getQueuePpg() {
        return queuePpg;
    }

    public void setQueuePpg(List<Float> queuePpg) {
        this.queuePpg = queuePpg;
    }

    public String getMMacAddress() {
        return mMacAddress;
    }

    public void setMMacAddress(String mMacAddress) {
        this.mMacAddress = mMacAddress;
    }
}
