/*
 * Gson bean for one blood-pressure reading. SSaveBpDataReq sends a list of these in the upload
 * body, and SGetBpHeartRateDataRes holds a list of them in the fetch reply.
 */
package com.renvaria.coveaccess.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One blood-pressure reading as the server sends and takes it (time as UTC yyyy-MM-dd'T'HH:mm:ss). */
public class BpDataBean {
    @SerializedName("dateTime")
    @Expose
    private String dateTime;
    /**
     * Systolic, diastolic and heart rate are boxed Integers, so a value missing from the JSON
     * reads back as null, not 0. Unboxing one without a check throws NullPointerException.
     */
    @SerializedName("systolic")
    @Expose
    private Integer systolic;
    @SerializedName("diastolic")
    @Expose
    private Integer diastolic;
    @SerializedName("heartRate")
    @Expose
    private Integer heartRate;
    /**
     * deviceId is sent and received exactly as given; nothing here checks it.
     */
    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public Integer getSystolic() { return systolic; }
    public void setSystolic(Integer systolic) { this.systolic = systolic; }
    public Integer getDiastolic() { return diastolic; }
    public void setDiastolic(Integer diastolic) { this.diastolic = diastolic; }
    public Integer getHeartRate() { return heartRate; }
    public void setHeartRate(Integer heartRate) { this.heartRate = heartRate; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
}
