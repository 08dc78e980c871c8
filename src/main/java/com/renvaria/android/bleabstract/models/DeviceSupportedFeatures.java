/*
 * Plain holder of capability flags and per-kind day limits, with no constructor and no checks.
 * Each setter overwrites one field, and each getter returns whatever was last set. One instance is
 * filled field by field, so its answers are only complete once the filler has made every set call
 * it intends.
 */
package com.renvaria.android.bleabstract.models;

/**
 * What a band implementation can do; screens show or hide features by these flags. Every flag
 * starts false (and every day count 0) until the implementation sets it. Boolean flags have both
 * getX() and isX() so Kotlin callers can read them as either property form.
 */
public class DeviceSupportedFeatures {
    /**
     * History data kinds: sleep, steps, heart rate, blood pressure and temperature history. Each
     * field has its own get, is and set trio, and no flag is derived from another.
     */
    private boolean sleepSupported;
    private boolean stepsSupported;
    private boolean heartRateSupported;
    private boolean bpSupported;
    private boolean temparatureHistorySupported;
    private boolean sedentaryReminderSupported;
    private boolean personalInfoSupported;
    private boolean stepGoalSupported;
    /**
     * Notification flags are independent of each other, so callNotificationSupported can be true
     * while smsSupported or socialNotificationSupported stays false.
     */
    private boolean callNotificationSupported;
    private boolean smsSupported;
    private boolean messageReadSupported;
    private boolean socialNotificationSupported;
    private boolean handSettingsSupported;
    /**
     * Live flags are stored apart from the history flags above, so setting heartRateSupported to
     * true leaves liveHeartRateSupported false.
     */
    private boolean liveHeartRateSupported;
    private boolean liveStepsSupported;
    private boolean liveBPSupported;
    private boolean sportModeSupportedFromApp;
    private boolean batteryLevelRequestSupported;
    /**
     * bandSettingsSupported and the narrower settings flags after it are separate fields; turning
     * it on does not turn on distance unit, lift wrist or auto heart rate settings.
     */
    private boolean bandSettingsSupported;
    private boolean distanceUnitSettingsSupported;
    private boolean liftWristToViewSettingsSupported;
    private boolean autoHrSettingsSupported;
    private boolean multipleAlarmsSupportedAtATime;
    private boolean spo2HistorySupportedOnBand;
    /**
     * The band and app social distance flags are kept apart, so either, both or neither can be
     * true.
     */
    private boolean bandSocialDistanceFeatureSupported;
    private boolean appSocialDistanceFeatureSupported;
    /**
     * Day counts have no bounds here: a negative value is stored as given, and 0 remains until a
     * setter is called.
     */
    private int maxDaysOfStepsDataOnBand;
    private int maxDaysOfSleepDataOnBand;
    private int maxDaysOfHeartRateDataOnBand;

    /**
     * getX and isX read the same field, so Java and Kotlin callers see one value whichever form
     * they use; both must keep returning that field.
     */
    public boolean getSleepSupported() {
        return sleepSupported;
    }

    public boolean isSleepSupported() {
        return sleepSupported;
    }

    /**
     * Setters do no validation and return void, so they cannot be chained; each flag needs its own
     * call.
     */
    public void setSleepSupported(boolean sleepSupported) {
        this.sleepSupported = sleepSupported;
    }

    public boolean getStepsSupported() {
        return stepsSupported;
    }

    public boolean isStepsSupported() {
        return stepsSupported;
    }

    public void setStepsSupported(boolean stepsSupported) {
        this.stepsSupported = stepsSupported;
    }

    public boolean getHeartRateSupported() {
        return heartRateSupported;
    }

    public boolean isHeartRateSupported() {
        return heartRateSupported;
    }

    public void setHeartRateSupported(boolean heartRateSupported) {
        this.heartRateSupported = heartRateSupported;
    }

    public boolean getBpSupported() {
        return bpSupported;
    }

    public boolean isBpSupported() {
        return bpSupported;
    }

    public void setBpSupported(boolean bpSupported) {
        this.bpSupported = bpSupported;
    }

    /**
     * The field and its accessors keep the spelling temparature, so callers must use that spelling
     * in all three method names.
     */
    public boolean getTemparatureHistorySupported() {
        return temparatureHistorySupported;
    }

    public boolean isTemparatureHistorySupported() {
        return temparatureHistorySupported;
    }

    public void setTemparatureHistorySupported(boolean temparatureHistorySupported) {
        this.temparatureHistorySupported = temparatureHistorySupported;
    }

    public boolean getSedentaryReminderSupported() {
        return sedentaryReminderSupported;
    }

    public boolean isSedentaryReminderSupported() {
        return sedentaryReminderSupported;
    }

    public void setSedentaryReminderSupported(boolean sedentaryReminderSupported) {
        this.sedentaryReminderSupported = sedentaryReminderSupported;
    }

    public boolean getPersonalInfoSupported() {
        return personalInfoSupported;
    }

    public boolean isPersonalInfoSupported() {
        return personalInfoSupported;
    }

    public void setPersonalInfoSupported(boolean personalInfoSupported) {
        this.personalInfoSupported = personalInfoSupported;
    }

    public boolean getStepGoalSupported() {
        return stepGoalSupported;
    }

    public boolean isStepGoalSupported() {
        return stepGoalSupported;
    }

    public void setStepGoalSupported(boolean stepGoalSupported) {
        this.stepGoalSupported = stepGoalSupported;
    }

    public boolean getCallNotificationSupported() {
        return callNotificationSupported;
    }

    public boolean isCallNotificationSupported() {
        return callNotificationSupported;
    }

    public void setCallNotificationSupported(boolean callNotificationSupported) {
        this.callNotificationSupported = callNotificationSupported;
    }

    public boolean getSmsSupported() {
        return smsSupported;
    }

    public boolean isSmsSupported() {
        return smsSupported;
    }

    public void setSmsSupported(boolean smsSupported) {
        this.smsSupported = smsSupported;
    }

    public boolean getMessageReadSupported() {
        return messageReadSupported;
    }

    public boolean isMessageReadSupported() {
        return messageReadSupported;
    }

    public void setMessageReadSupported(boolean messageReadSupported) {
        this.messageReadSupported = messageReadSupported;
    }

    public boolean getSocialNotificationSupported() {
        return socialNotificationSupported;
    }

    public boolean isSocialNotificationSupported() {
        return socialNotificationSupported;
    }

    public void setSocialNotificationSupported(boolean socialNotificationSupported) {
        this.socialNotificationSupported = socialNotificationSupported;
    }

    public boolean getHandSettingsSupported() {
        return handSettingsSupported;
    }

    public boolean isHandSettingsSupported() {
        return handSettingsSupported;
    }

    public void setHandSettingsSupported(boolean handSettingsSupported) {
        this.handSettingsSupported = handSettingsSupported;
    }

    public boolean getLiveHeartRateSupported() {
        return liveHeartRateSupported;
    }

    public boolean isLiveHeartRateSupported() {
        return liveHeartRateSupported;
    }

    public void setLiveHeartRateSupported(boolean liveHeartRateSupported) {
        this.liveHeartRateSupported = liveHeartRateSupported;
    }

    public boolean getLiveStepsSupported() {
        return liveStepsSupported;
    }

    public boolean isLiveStepsSupported() {
        return liveStepsSupported;
    }

    public void setLiveStepsSupported(boolean liveStepsSupported) {
        this.liveStepsSupported = liveStepsSupported;
    }

    /**
     * The accessors use upper-case BP, unlike getBpSupported and isBpSupported; the two sets read
     * different fields.
     */
    public boolean getLiveBPSupported() {
        return liveBPSupported;
    }

    public boolean isLiveBPSupported() {
        return liveBPSupported;
    }

    public void setLiveBPSupported(boolean liveBPSupported) {
        this.liveBPSupported = liveBPSupported;
    }

    /**
     * Stored like the other flags, with no link to any sport-mode list or code table.
     */
    public boolean getSportModeSupportedFromApp() {
        return sportModeSupportedFromApp;
    }

    public boolean isSportModeSupportedFromApp() {
        return sportModeSupportedFromApp;
    }

    public void setSportModeSupportedFromApp(boolean sportModeSupportedFromApp) {
        this.sportModeSupportedFromApp = sportModeSupportedFromApp;
    }

    public boolean getBatteryLevelRequestSupported() {
        return batteryLevelRequestSupported;
    }

    public boolean isBatteryLevelRequestSupported() {
        return batteryLevelRequestSupported;
    }

    public void setBatteryLevelRequestSupported(boolean batteryLevelRequestSupported) {
        this.batteryLevelRequestSupported = batteryLevelRequestSupported;
    }

    public boolean getBandSettingsSupported() {
        return bandSettingsSupported;
    }

    public boolean isBandSettingsSupported() {
        return bandSettingsSupported;
    }

    public void setBandSettingsSupported(boolean bandSettingsSupported) {
        this.bandSettingsSupported = bandSettingsSupported;
    }

    public boolean getDistanceUnitSettingsSupported() {
        return distanceUnitSettingsSupported;
    }

    public boolean isDistanceUnitSettingsSupported() {
        return distanceUnitSettingsSupported;
    }

    public void setDistanceUnitSettingsSupported(boolean distanceUnitSettingsSupported) {
        this.distanceUnitSettingsSupported = distanceUnitSettingsSupported;
    }

    public boolean getLiftWristToViewSettingsSupported() {
        return liftWristToViewSettingsSupported;
    }

    public boolean isLiftWristToViewSettingsSupported() {
        return liftWristToViewSettingsSupported;
    }

    public void setLiftWristToViewSettingsSupported(boolean liftWristToViewSettingsSupported) {
        this.liftWristToViewSettingsSupported = liftWristToViewSettingsSupported;
    }

    public boolean getAutoHrSettingsSupported() {
        return autoHrSettingsSupported;
    }

    public boolean isAutoHrSettingsSupported() {
        return autoHrSettingsSupported;
    }

    public void setAutoHrSettingsSupported(boolean autoHrSettingsSupported) {
        this.autoHrSettingsSupported = autoHrSettingsSupported;
    }

    /**
     * One flag for the whole alarm feature; the number of alarms the band holds is not kept here.
     */
    public boolean getMultipleAlarmsSupportedAtATime() {
        return multipleAlarmsSupportedAtATime;
    }

    public boolean isMultipleAlarmsSupportedAtATime() {
        return multipleAlarmsSupportedAtATime;
    }

    public void setMultipleAlarmsSupportedAtATime(boolean multipleAlarmsSupportedAtATime) {
        this.multipleAlarmsSupportedAtATime = multipleAlarmsSupportedAtATime;
    }

    /**
     * Named for data held on the band, and separate from every live flag above.
     */
    public boolean getSpo2HistorySupportedOnBand() {
        return spo2HistorySupportedOnBand;
    }

    public boolean isSpo2HistorySupportedOnBand() {
        return spo2HistorySupportedOnBand;
    }

    public void setSpo2HistorySupportedOnBand(boolean spo2HistorySupportedOnBand) {
        this.spo2HistorySupportedOnBand = spo2HistorySupportedOnBand;
    }

    public boolean getBandSocialDistanceFeatureSupported() {
        return bandSocialDistanceFeatureSupported;
    }

    public boolean isBandSocialDistanceFeatureSupported() {
        return bandSocialDistanceFeatureSupported;
    }

    public void setBandSocialDistanceFeatureSupported(boolean bandSocialDistanceFeatureSupported) {
        this.bandSocialDistanceFeatureSupported = bandSocialDistanceFeatureSupported;
    }

    public boolean getAppSocialDistanceFeatureSupported() {
        return appSocialDistanceFeatureSupported;
    }

    public boolean isAppSocialDistanceFeatureSupported() {
        return appSocialDistanceFeatureSupported;
    }

    public void setAppSocialDistanceFeatureSupported(boolean appSocialDistanceFeatureSupported) {
        this.appSocialDistanceFeatureSupported = appSocialDistanceFeatureSupported;
    }

    /**
     * Day counts are ints, so they have only the get form and no is form.
     */
    public int getMaxDaysOfStepsDataOnBand() {
        return maxDaysOfStepsDataOnBand;
    }

    /**
     * Example: after setMaxDaysOfStepsDataOnBand(7), getMaxDaysOfStepsDataOnBand() returns 7; a
     * later set of 0 brings back the starting value.
     */
    public void setMaxDaysOfStepsDataOnBand(int maxDaysOfStepsDataOnBand) {
        this.maxDaysOfStepsDataOnBand = maxDaysOfStepsDataOnBand;
    }

    public int getMaxDaysOfSleepDataOnBand() {
        return maxDaysOfSleepDataOnBand;
    }

    public void setMaxDaysOfSleepDataOnBand(int maxDaysOfSleepDataOnBand) {
        this.maxDaysOfSleepDataOnBand = maxDaysOfSleepDataOnBand;
    }

    public int getMaxDaysOfHeartRateDataOnBand() {
        return maxDaysOfHeartRateDataOnBand;
    }

    public void setMaxDaysOfHeartRateDataOnBand(int maxDaysOfHeartRateDataOnBand) {
        this.maxDaysOfHeartRateDataOnBand = maxDaysOfHeartRateDataOnBand;
    }
}
