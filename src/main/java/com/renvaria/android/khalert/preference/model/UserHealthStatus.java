package com.renvaria.android.khalert.preference.model;

/**
 * The user's health status as last received from the server, kept by KHAlertPreferenceManager.
 */
public class UserHealthStatus {
    private TemperatureBean temperature;

    public TemperatureBean getTemperature() { return temperature; }
    public void setTemperature(TemperatureBean temperature) { this.temperature = temperature; }

    /** Whether the temperature is flagged, since when, and for how many hours alerts pause. */
    public static class TemperatureBean {
        private String flaggedDate;
        private boolean isFlagged;
        private int pauseTriggerForHours;

        public String getFlaggedDate() { return flaggedDate; }
        public void setFlaggedDate(String flaggedDate) { this.flaggedDate = flaggedDate; }

        public boolean isIsFlagged() { return isFlagged; }
        public void setIsFlagged(boolean isFlagged) { this.isFlagged = isFlagged; }

        public int getPauseTriggerForHours() { return pauseTriggerForHours; }
        public void setPauseTriggerForHours(int pauseTriggerForHours) { this.pauseTriggerForHours = pauseTriggerForHours; }
    }
}
