/*
 * A mutable holder for one analytics event: a name plus nine optional text parameters, each read
 * and written through a plain getter and setter. CoveAnalyticsManager.logEvent reads the name
 * first and drops the whole event if it is null or empty. Each other field that is non-null
 * becomes one string entry of the event's parameters, under a snake_case key, e.g. screenName goes
 * out as screen_name and commandStatus as command_status.
 */
package com.renvaria.analytics;

/**
 * One analytics event: its name and the parameters sent with it. Parameters left null are not sent.
 */
public class AnalyticsLog {
    /**
     * Required for sending: logEvent drops the event, with a warning in the log, when this is null
     * or empty.
     */
    private String eventName;
    private String screenName;
    private String previousScreenName;
    private String parentScreenName;
    private String description;
    private String uiElementName;
    private String commandName;
    private String commandStatus;
    private String deviceConnectionStatus;
    /**
     * Kept as text and passed on unchanged under time_stamp; no format is checked or produced
     * here.
     */
    private String timeStamp;

    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public String getScreenName() { return screenName; }
    public void setScreenName(String screenName) { this.screenName = screenName; }
    public String getPreviousScreenName() { return previousScreenName; }
    public void setPreviousScreenName(String previousScreenName) { this.previousScreenName = previousScreenName; }
    public String getParentScreenName() { return parentScreenName; }
    public void setParentScreenName(String parentScreenName) { this.parentScreenName = parentScreenName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUiElementName() { return uiElementName; }
    public void setUiElementName(String uiElementName) { this.uiElementName = uiElementName; }
    public String getCommandName() { return commandName; }
    public void setCommandName(String commandName) { this.commandName = commandName; }
    public String getCommandStatus() { return commandStatus; }
    public void setCommandStatus(String commandStatus) { this.commandStatus = commandStatus; }
    public String getDeviceConnectionStatus() { return deviceConnectionStatus; }
    public void setDeviceConnectionStatus(String deviceConnectionStatus) { this.deviceConnectionStatus = deviceConnectionStatus; }
    public String getTimeStamp() { return timeStamp; }
    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
}
