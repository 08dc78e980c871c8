/*
 * Builds the registration body from a BleDeviceInfo in its constructor, copying eight values and
 * renaming the three revisions to versions. appTrackerId is the only value set afterwards. Only
 * serial number, firmware version and tracker id have getters.
 */
package com.renvaria.coveaccess.device.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Registers the user's connected band on the server; appTrackerId only for bands that broadcast one. */
public class IOTUserDeviceReq {
    @SerializedName("deviceName")
    @Expose
    private String deviceName;
    @SerializedName("manufacturerName")
    @Expose
    private String manufacturerName;
    @SerializedName("modelNumber")
    @Expose
    private String modelNumber;
    @SerializedName("serialNumber")
    @Expose
    private String serialNumber;
    @SerializedName("firmwareVersion")
    @Expose
    private String firmwareVersion;
    @SerializedName("hardwareVersion")
    @Expose
    private String hardwareVersion;
    @SerializedName("softwareVersion")
    @Expose
    private String softwareVersion;
    @SerializedName("macAddress")
    @Expose
    private String macAddress;
    /**
     * The constructor leaves this null; if setAppTrackerId is never called, Gson by default omits
     * the key.
     */
    @SerializedName("appTrackerId")
    @Expose
    private String appTrackerId;

    /**
     * Throws NullPointerException if info is null. It reads info once, so later changes to info do
     * not reach this request.
     */
    public IOTUserDeviceReq(BleDeviceInfo info) {
        deviceName = info.getmDeviceName();
        manufacturerName = info.getmManufacturerName();
        modelNumber = info.getmModelNumber();
        serialNumber = info.getSerialNumber();
        firmwareVersion = info.getFirmwareRevision();
        hardwareVersion = info.getHwRevision();
        softwareVersion = info.getSoftwareRevision();
        macAddress = info.getMacAddress();
    }

    public String getSerialNumber() { return serialNumber; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public String getAppTrackerId() { return appTrackerId; }
    public void setAppTrackerId(String appTrackerId) { this.appTrackerId = appTrackerId; }
}
