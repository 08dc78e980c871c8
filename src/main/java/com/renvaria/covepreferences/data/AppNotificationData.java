/*
 * One row of the per-app notification list that UserDataManager saves as JSON, pairing an app's
 * label and package with the user's on/off choice.
 */
package com.renvaria.covepreferences.data;

/** One app whose notifications may be forwarded to the band, and whether the user allows it. */
public class AppNotificationData {
    private String appName;
    private String packageName;
    private boolean checked;

    /**
     * The no-argument constructor is what Gson uses when rebuilding the saved list.
     */
    public AppNotificationData() {
    }

    public AppNotificationData(String appName, String packageName, boolean checked) {
        this.appName = appName;
        this.packageName = packageName;
        this.checked = checked;
    }

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    /**
     * Gson reads and writes the field, not this getter, so the JSON key stays "checked".
     */
    public boolean getChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
