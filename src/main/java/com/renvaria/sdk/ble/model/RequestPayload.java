package com.renvaria.sdk.ble.model;

/**
 * Which stretch of history a request asks for: days back from today, the hour window and the sampling interval in minutes.
 */
public class RequestPayload {
    public int day;
    public int startHour;
    public int endHour;
    public int timeInterval;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }
}
