/*
 * Keeps the app session in one private SharedPreferences file: booleans and strings under fixed
 * keys, with the profile and name objects held as Gson JSON. Setters go through the put and remove
 * helpers, which write with apply, so a read in the same process sees the new value at once while
 * the disk write may still be pending. saveUserDetails also hands the profile to
 * ProfileRepository. Callers obtain the one instance through getInstance, and clearPreferences
 * wipes every key in this file.
 */
package com.renvaria.covepreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvaria.covepreferences.data.NameDetails;
import com.renvaria.covepreferences.data.ProfileData;

/**
 * The signed-in session and the paired band: who is logged in, which band type was chosen and
 * paired, and the firmware/app update state that the dashboard keeps between launches.
 */
public class SessionManager {
    /**
     * A separate file from the fitness-social and help managers, so clearing it leaves their state
     * untouched.
     */
    private static final String PREF_NAME = "cove_session";

    /**
     * These strings are the names on disk; renaming one leaves the saved value behind and makes
     * the getter return its default.
     */
    private static final String KEY_LOGGED_IN = "is_logged_in";
    /**
     * Holds ProfileData as JSON.
     */
    private static final String KEY_USER_DETAILS = "user_details";
    /**
     * Holds NameDetails as JSON; absent until saveNameDetails runs.
     */
    private static final String KEY_NAME_DETAILS = "name_details";
    private static final String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_PHONE_ONLY = "selected_device_type_phone_only";
    private static final String KEY_SCAN_ALL = "scan_all_device";
    private static final String KEY_DEVICE_PAIRED = "is_device_paired";
    private static final String KEY_ONBOARDING_COMPLETE = "onboarding_complete";
    private static final String KEY_EXISTING_USER_FIRST_TIME = "existing_user_first_time";
    private static final String KEY_REMOTE_MONITORING = "remote_monitoring_supported";
    private static final String KEY_HEALTH_MONITORING_ONBOARDING = "health_monitoring_onboarding_shown";
    /**
     * Holds the paired band's MAC address as plain text.
     */
    private static final String KEY_MAC = "connected_device_mac";
    private static final String KEY_DEVICE_NAME = "connected_device_name";
    private static final String KEY_BLE_DEVICE_INFO = "ble_device_info";
    private static final String KEY_FORCE_FIRMWARE = "force_firmware_updated";
    private static final String KEY_OPTIONAL_FIRMWARE = "optional_firmware_bean";
    private static final String KEY_SOFTWARE_UPDATE = "software_update_response";
    private static final String KEY_APP_UPDATE_SHOWN = "app_update_shown_time";
    private static final String KEY_FIRMWARE_UPDATE_SHOWN = "firmware_update_shown_time";
    private static final String KEY_WRITE_STEP_GOAL = "write_step_goal_after_connection";
    private static final String KEY_WRITE_REMOTE_CONFIG = "write_remote_config_after_connection";
    /**
     * The only int value in the file, so it bypasses the put helpers.
     */
    private static final String KEY_PLAN_HISTORY_COUNT = "plan_history_count";

    /**
     * The shared instance; getInstance replaces it when a caller's application context differs,
     * and the lock on getInstance guards it.
     */
    private static SessionManager instance;
    /**
     * Compared by reference in getInstance to detect a new application.
     */
    private final Context appContext;
    /**
     * Opened from the application context with MODE_PRIVATE, so the handle holds no Activity.
     */
    private final SharedPreferences preferences;
    /**
     * One Gson for the profile and name JSON; a Gson instance can be shared across threads.
     */
    private final Gson gson = new Gson();

    /**
     * Private, so every caller goes through getInstance.
     */
    private SessionManager(Context context) {
        appContext = context.getApplicationContext();
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads asking at once get the same object.
     */
    public static synchronized SessionManager getInstance(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /**
     * apply updates memory at once and writes to disk in the background without reporting
     * failures; each call opens its own editor.
     */
    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * After removal, the getter falls back to its default, which is null for the firmware and
     * update strings.
     */
    private void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * False until setLoggedIn(true), and false again after clearPreferences.
     */
    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        put(KEY_LOGGED_IN, loggedIn);
    }

    /** The stored profile, or an empty one when none was saved. */
    public ProfileData getUserDetails() {
        // getString yields null when the key is absent, and Gson returns null for null input, so a
        // profile that was never saved takes the fallback branch.
        ProfileData data = gson.fromJson(preferences.getString(KEY_USER_DETAILS, null), ProfileData.class);
        // The empty ProfileData fallback is not written back, so each call on an empty store
        // builds a new object.
        return data != null ? data : new ProfileData();
    }

    /** Saves the profile, and keeps it as the body profile that session uploads and the step goal read. */
    public void saveUserDetails(ProfileData profileData) {
        // Written to preferences first; the repository call runs after that write.
        put(KEY_USER_DETAILS, gson.toJson(profileData));
        // Receives the application context rather than the caller's, so no Activity is held.
        com.renvaria.repository.profile.ProfileRepository.getInstance().saveProfileData(appContext, profileData);
    }

    /** Null until saveNameDetails was called. */
    public NameDetails getNameDetails() {
        // Unlike getUserDetails there is no empty fallback, so callers must handle null.
        return gson.fromJson(preferences.getString(KEY_NAME_DETAILS, null), NameDetails.class);
    }

    public void saveNameDetails(NameDetails nameDetails) {
        put(KEY_NAME_DETAILS, gson.toJson(nameDetails));
    }

    /** One of the R.string.*_device names; empty when no band type was chosen. */
    public String getDeviceType() {
        // Returns an empty string rather than null, so callers can compare without a null check.
        return preferences.getString(KEY_DEVICE_TYPE, "");
    }

    public void saveDeviceType(String deviceType) {
        put(KEY_DEVICE_TYPE, deviceType);
    }

    public boolean isSelectedDeviceTypePhoneOnly() {
        return preferences.getBoolean(KEY_PHONE_ONLY, false);
    }

    public void setSelectedDeviceTypePhoneOnly(boolean phoneOnly) {
        put(KEY_PHONE_ONLY, phoneOnly);
    }

    public boolean isScanAllDeviceChoosen() {
        return preferences.getBoolean(KEY_SCAN_ALL, false);
    }

    public void setScanAllDevice(boolean scanAll) {
        put(KEY_SCAN_ALL, scanAll);
    }

    public boolean isDevicePaired() {
        return preferences.getBoolean(KEY_DEVICE_PAIRED, false);
    }

    public void setIsDevicePaired(boolean paired) {
        put(KEY_DEVICE_PAIRED, paired);
    }

    public boolean isOnBoardingComplete() {
        return preferences.getBoolean(KEY_ONBOARDING_COMPLETE, false);
    }

    public void setOnBoardingComplete(boolean complete) {
        put(KEY_ONBOARDING_COMPLETE, complete);
    }

    public boolean isExistingUserFirstTime() {
        return preferences.getBoolean(KEY_EXISTING_USER_FIRST_TIME, false);
    }

    public void setExistingUserFirstTime(boolean firstTime) {
        put(KEY_EXISTING_USER_FIRST_TIME, firstTime);
    }

    public boolean isRemoteMonitoringSupported() {
        return preferences.getBoolean(KEY_REMOTE_MONITORING, false);
    }

    public void setRemoteMonitoringSupported(boolean supported) {
        put(KEY_REMOTE_MONITORING, supported);
    }

    public boolean isHealthMonitoringOnboardingShown() {
        return preferences.getBoolean(KEY_HEALTH_MONITORING_ONBOARDING, false);
    }

    public void setHealthMonitoringOnboardingShown(boolean shown) {
        put(KEY_HEALTH_MONITORING_ONBOARDING, shown);
    }

    public String getConnectedDeviceMacAddress() {
        // Null until a band was saved, and null again after clearPreferences.
        return preferences.getString(KEY_MAC, null);
    }

    public void setConnectedDeviceMacAddress(String macAddress) {
        put(KEY_MAC, macAddress);
    }

    public String getConnectedDeviceName() {
        return preferences.getString(KEY_DEVICE_NAME, null);
    }

    public void setConnectedDeviceName(String deviceName) {
        put(KEY_DEVICE_NAME, deviceName);
    }

    /** JSON of the band's BleDeviceInfo. */
    public String getBleDeviceInfo() {
        // Stores raw JSON text; parsing it is up to the caller.
        return preferences.getString(KEY_BLE_DEVICE_INFO, null);
    }

    public void saveBleDeviceInfo(String bleDeviceInfoJson) {
        put(KEY_BLE_DEVICE_INFO, bleDeviceInfoJson);
    }

    /**
     * False until set, and false again after clearPreferences.
     */
    public boolean isForceFirmwareUpdated() {
        return preferences.getBoolean(KEY_FORCE_FIRMWARE, false);
    }

    public void setForceFirmwareUpdated(boolean forceUpdated) {
        put(KEY_FORCE_FIRMWARE, forceUpdated);
    }

    public String getOptionalFirmwareBeanString() {
        return preferences.getString(KEY_OPTIONAL_FIRMWARE, null);
    }

    public void saveOptionalFirmwareBeanString(String json) {
        put(KEY_OPTIONAL_FIRMWARE, json);
    }

    /**
     * Removes the key rather than storing an empty value, so the getter returns null afterwards.
     */
    public void deleteOptionalFirmwareBeanString() {
        remove(KEY_OPTIONAL_FIRMWARE);
    }

    public String getSoftwareUpdateResponseBeanString() {
        return preferences.getString(KEY_SOFTWARE_UPDATE, null);
    }

    public void saveSoftwareUpdateResponseString(String json) {
        put(KEY_SOFTWARE_UPDATE, json);
    }

    /**
     * After removal, getSoftwareUpdateResponseBeanString returns null.
     */
    public void deleteSoftwareUpdateResponseBeanString() {
        remove(KEY_SOFTWARE_UPDATE);
    }

    /** Epoch milliseconds, as a string, of the last app-update dialog; null if never shown. */
    public String getAppUpdateShownTime() {
        // Stored as text, so a caller must parse it (for example with Long.parseLong) before
        // comparing it with the current time.
        return preferences.getString(KEY_APP_UPDATE_SHOWN, null);
    }

    public void saveAppUpdateShownTime(String time) {
        put(KEY_APP_UPDATE_SHOWN, time);
    }

    /** Epoch milliseconds, as a string, of the last optional firmware dialog; null if never shown. */
    public String getFirmwareUpdateShownTime() {
        return preferences.getString(KEY_FIRMWARE_UPDATE_SHOWN, null);
    }

    public void saveFirmwareUpdateShownTime(String time) {
        put(KEY_FIRMWARE_UPDATE_SHOWN, time);
    }

    /**
     * Flags a step goal waiting to be written once the band connects; false by default.
     */
    public boolean shouldWriteStepGoalAfterConnection() {
        return preferences.getBoolean(KEY_WRITE_STEP_GOAL, false);
    }

    public void setWriteStepGoalAfterConnection(boolean write) {
        put(KEY_WRITE_STEP_GOAL, write);
    }

    /**
     * Flags remote configuration waiting to be written once the band connects; false by default.
     */
    public boolean shouldWriteRemoteConfigAfterConnection() {
        return preferences.getBoolean(KEY_WRITE_REMOTE_CONFIG, false);
    }

    public void setWriteRemoteConfigAfterConnection(boolean write) {
        put(KEY_WRITE_REMOTE_CONFIG, write);
    }

    public int getPlanHistoryCount() {
        // Returns 0 when never set.
        return preferences.getInt(KEY_PLAN_HISTORY_COUNT, 0);
    }

    public void setPlanHistoryCount(int count) {
        // Written through its own editor because the put helpers take only booleans and strings.
        preferences.edit().putInt(KEY_PLAN_HISTORY_COUNT, count).apply();
    }

    /** Drops the whole session (sign-out or expiry). */
    public void clearPreferences(Context context) {
        // Clears only this file, so every getter here returns its default afterwards;
        // FitnessSocialManager and HelpManager keep their own state.
        preferences.edit().clear().apply();
    }
}
