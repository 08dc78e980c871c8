package com.renvaria.android.leonardo.dashboard.health.model;

import java.io.Serializable;

/**
 * What a health screen hands to the share screen (in a Bundle, hence Serializable): the shown
 * value, calories and distance texts, the graph type (daily/weekly/monthly) and its date text,
 * the high temperature, sleep minutes per stage, the target, and an ECG report URL.
 */
public class ShareData implements Serializable {
    private String data;
    private String cal;
    private String distance;
    private String graphType;
    private String dwmValue;
    private String high_temp;
    private String deepSleep;
    private String lightSleep;
    private String awake;
    private int target;
    private String ecgURL;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getCal() { return cal; }
    public void setCal(String cal) { this.cal = cal; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public String getGraphType() { return graphType; }
    public void setGraphType(String graphType) { this.graphType = graphType; }
    public String getDwmValue() { return dwmValue; }
    public void setDwmValue(String dwmValue) { this.dwmValue = dwmValue; }
    public String getHigh_temp() { return high_temp; }
    public void setHigh_temp(String high_temp) { this.high_temp = high_temp; }
    public String getDeepSleep() { return deepSleep; }
    public void setDeepSleep(String deepSleep) { this.deepSleep = deepSleep; }
    public String getLightSleep() { return lightSleep; }
    public void setLightSleep(String lightSleep) { this.lightSleep = lightSleep; }
    public String getAwake() { return awake; }
    public void setAwake(String awake) { this.awake = awake; }
    public int getTarget() { return target; }
    public void setTarget(int target) { this.target = target; }
    public String getEcgURL() { return ecgURL; }
    public void setEcgURL(String ecgURL) { this.ecgURL = ecgURL; }
}
