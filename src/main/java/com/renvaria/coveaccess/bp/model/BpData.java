/*
 * Plain mutable holder. The no-argument constructor leaves every number 0 and macAddress null,
 * which are the same values BpHelper.getBpDataFrom fills in for missing server values.
 */
package com.renvaria.coveaccess.bp.model;

/** One blood-pressure reading as the app keeps it: when (epoch ms), systolic/diastolic mmHg, pulse. */
public class BpData {
    private long timeStamp;
    private int systolic;
    private int diastolic;
    private int heartRate;
    /**
     * BpHelper sends this to the server as the device id.
     */
    private String macAddress;

    public BpData() {
    }

    /**
     * Sets all five fields at once with no range checks, so a systolic below the diastolic, or a
     * negative value, is kept as given.
     */
    public BpData(long timeStamp, int systolic, int diastolic, int heartRate, String macAddress) {
        this.timeStamp = timeStamp;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.heartRate = heartRate;
        this.macAddress = macAddress;
    }

    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
    public int getSystolic() { return systolic; }
    public void setSystolic(int systolic) { this.systolic = systolic; }
    public int getDiastolic() { return diastolic; }
    public void setDiastolic(int diastolic) { this.diastolic = diastolic; }
    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
}
