/*
 * Keeps the user's settings and cached data in one private SharedPreferences file, reached through
 * the single instance that getInstance hands out. Flags are stored as plain booleans; structured
 * values are turned into JSON with Gson and read back from the same key, so each getter pairs with
 * exactly one saver. Live steps get one key per band and calendar day, built by liveStepsKey for
 * both reading and saving. Every write goes through apply, so a later read in the same process
 * already sees the new value while the disk write finishes in the background.
 */
package com.renvaria.covepreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvaria.covepreferences.data.AppNotificationData;
import com.renvaria.covepreferences.data.DocOnlineCredentials;
import com.renvaria.covepreferences.data.NotificationData;
import com.renvaria.covepreferences.data.StepsDataModel;
import com.renvaria.covepreferences.data.WebViewUrlBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The user's own settings and cached data: units, notification choices, today's live steps per
 * band, plan web pages, telemedicine credentials.
 */
public class UserDataManager {
    /**
     * Name of the preferences file; changing it would leave everything saved under the old name
     * unread.
     */
    private static final String PREF_NAME = "cove_user_data";

    private static final String KEY_DISTANCE_MILE = "distance_unit_mile";
    private static final String KEY_TEMPERATURE_FAHRENHEIT = "temperature_unit_fahrenheit";
    private static final String KEY_AUTO_HR_INTERVAL_SAVED = "auto_hr_interval_saved";
    private static final String KEY_NOTIFICATIONS = "notifications_data";
    private static final String KEY_APP_NOTIFICATIONS = "app_notifications_data";
    private static final String KEY_DOC_ONLINE = "doc_online_credentials";
    private static final String KEY_PLAN_URLS = "plan_config_urls";
    /**
     * Only a prefix: liveStepsKey appends the band address and the day, so there is no single
     * live-steps entry.
     */
    private static final String KEY_LIVE_STEPS = "live_steps_";

    /**
     * Guarded by the synchronized getInstance, so two threads asking at once still share one
     * object.
     */
    private static UserDataManager instance;
    private final Context appContext;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private UserDataManager(Context context) {
        // Holding the application context keeps the singleton from pinning an Activity, and
        // getInstance compares against it.
        appContext = context.getApplicationContext();
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserDataManager getInstance(Context context) {
        // A new application (a new process, or a new test) gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new UserDataManager(context);
        }
        return instance;
    }

    public boolean isDistanceUnitInMile() {
        return preferences.getBoolean(KEY_DISTANCE_MILE, false);
    }

    public void setDistanceUnitInMile(boolean inMile) {
        preferences.edit().putBoolean(KEY_DISTANCE_MILE, inMile).apply();
    }

    public boolean isTemperatureUnitInFahrenheit() {
        return preferences.getBoolean(KEY_TEMPERATURE_FAHRENHEIT, false);
    }

    public void setTemperatureUnitInFahrenheit(boolean inFahrenheit) {
        preferences.edit().putBoolean(KEY_TEMPERATURE_FAHRENHEIT, inFahrenheit).apply();
    }

    public boolean isAutoHRIntervalSaved() {
        return preferences.getBoolean(KEY_AUTO_HR_INTERVAL_SAVED, false);
    }

    public void setAutoHRIntervalSaved(boolean saved) {
        preferences.edit().putBoolean(KEY_AUTO_HR_INTERVAL_SAVED, saved).apply();
    }

    /** Null until the user saved notification settings. */
    public NotificationData getNotificationsData() {
        // Gson returns null for a null string, so a missing key reads as null; saving null stores
        // the JSON text "null", which also reads back as null.
        return gson.fromJson(preferences.getString(KEY_NOTIFICATIONS, null), NotificationData.class);
    }

    public void saveNotificationsData(NotificationData data) {
        preferences.edit().putString(KEY_NOTIFICATIONS, gson.toJson(data)).apply();
    }

    /** Null until the app list was saved. */
    public ArrayList<AppNotificationData> getAppNotificationsData() {
        // The TypeToken keeps the element type; without it Gson would fill the list with generic
        // maps instead of AppNotificationData objects.
        return gson.fromJson(preferences.getString(KEY_APP_NOTIFICATIONS, null),
                new TypeToken<ArrayList<AppNotificationData>>() { }.getType());
    }

    /**
     * Any List is accepted, but reading it back always yields an ArrayList.
     */
    public void saveAppNotificationsData(java.util.List<AppNotificationData> list) {
        preferences.edit().putString(KEY_APP_NOTIFICATIONS, gson.toJson(list)).apply();
    }

    /** Never null; fields stay null until credentials were saved. */
    public DocOnlineCredentials getDocOnlineCredentials() {
        DocOnlineCredentials c = gson.fromJson(preferences.getString(KEY_DOC_ONLINE, null), DocOnlineCredentials.class);
        // An empty object in place of null lets callers call the getters directly and test each
        // field instead.
        return c != null ? c : new DocOnlineCredentials();
    }

    public void saveDocOnlineCredentials(DocOnlineCredentials credentials) {
        preferences.edit().putString(KEY_DOC_ONLINE, gson.toJson(credentials)).apply();
    }

    /** Never null; the urls stay null until saved. */
    public WebViewUrlBean getPlanConfigUrlsFromPref() {
        WebViewUrlBean bean = gson.fromJson(preferences.getString(KEY_PLAN_URLS, null), WebViewUrlBean.class);
        return bean != null ? bean : new WebViewUrlBean();
    }

    public void savePlanConfigUrlsToPref(WebViewUrlBean bean) {
        preferences.edit().putString(KEY_PLAN_URLS, gson.toJson(bean)).apply();
    }

    private static String liveStepsKey(Calendar day, String macAddress) {
        // Locale.ENGLISH keeps the date digits the same on every device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Formatting in the calendar's own zone makes the key follow that calendar's local day; in
        // the device zone a late-evening time could fall on the next or previous date and miss the
        // saved entry.
        format.setTimeZone(day.getTimeZone());
        return KEY_LIVE_STEPS + macAddress + "_" + format.format(day.getTime());
    }

    /**
     * The last live steps stored for that band on that day; with none stored, zero values
     * stamped with the given time.
     */
    public StepsDataModel getLiveStepsData(Calendar day, String macAddress) {
        StepsDataModel data = gson.fromJson(preferences.getString(liveStepsKey(day, macAddress), null), StepsDataModel.class);
        if (data == null) {
            // The default is stamped with whatever time the calendar holds, not midnight, and is
            // not saved.
            data = new StepsDataModel(day.getTimeInMillis(), 0, 0, 0);
        }
        return data;
    }

    public void saveLiveStepsData(Calendar day, String macAddress, StepsDataModel data) {
        // The key must match the one getLiveStepsData builds, so the same band address and a
        // calendar in the same zone and day are needed to read it back; entries for earlier days
        // stay until clearPreferences.
        preferences.edit().putString(liveStepsKey(day, macAddress), gson.toJson(data)).apply();
    }

    public void clearPreferences(Context context) {
        // Clears every key of this file, including all daily step entries; other preference files
        // are untouched.
        preferences.edit().clear().apply();
    }
}
