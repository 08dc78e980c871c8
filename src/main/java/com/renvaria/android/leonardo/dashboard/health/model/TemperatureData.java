/*
 * Serializable holder for one temperature-history period. The temperature history view model
 * builds one per period, sets all five fields through the setters and attaches it to that period's
 * chart point as its data.
 */
package com.renvaria.android.leonardo.dashboard.health.model;

import java.io.Serializable;

/** One temperature-history point: view type, the period's date value and year, and its high and low (deg C). */
public class TemperatureData implements Serializable {
    private String type;
    private String dwmValue;
    /**
     * Boxed, so it stays null until setYear is called. The doubles start at 0.0 instead, which the
     * history also uses for a period without readings.
     */
    private Integer year;
    private double temperatureHigh;
    private double temperatureLow;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDwmValue() { return dwmValue; }
    public void setDwmValue(String dwmValue) { this.dwmValue = dwmValue; }
    public Integer getYear() { return year; }
    public void setYear(Integer year) { this.year = year; }
    public double getTemperatureHigh() { return temperatureHigh; }
    public void setTemperatureHigh(double temperatureHigh) { this.temperatureHigh = temperatureHigh; }
    public double getTemperatureLow() { return temperatureLow; }
    public void setTemperatureLow(double temperatureLow) { this.temperatureLow = temperatureLow; }
}
