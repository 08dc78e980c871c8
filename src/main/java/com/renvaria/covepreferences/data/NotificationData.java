/*
 * The three notification switches that UserDataManager saves as one JSON object; all are false on
 * a fresh object.
 */
package com.renvaria.covepreferences.data;

/** Which kinds of phone notifications the user wants on the band. */
public class NotificationData {
    /**
     * Gson writes these field names as the JSON keys, so renaming a field would drop what was
     * already saved.
     */
    private boolean call_notifications;
    private boolean sms_notifications;
    private boolean app_notifications;

    public boolean isCall_notifications() { return call_notifications; }
    public void setCall_notifications(boolean value) { this.call_notifications = value; }
    public boolean isSms_notifications() { return sms_notifications; }
    public void setSms_notifications(boolean value) { this.sms_notifications = value; }
    public boolean isApp_notifications() { return app_notifications; }
    public void setApp_notifications(boolean value) { this.app_notifications = value; }
}
