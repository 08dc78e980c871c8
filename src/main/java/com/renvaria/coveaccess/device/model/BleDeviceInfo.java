/*
 * Gson-mapped record of the band's self-reported details. Some Java fields carry an m prefix, but
 * the JSON keys come from @SerializedName, so the stored text uses deviceName, manufacturerName
 * and so on. IOTUserDeviceReq copies every value except systemId into its own fields and renames
 * the three revisions to versions.
 */
package com.renvaria.coveaccess.device.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** What the connected band reports about itself (device information service), kept as JSON in the session. */
public class BleDeviceInfo {
    /**
     * The fields are private, yet Gson still reads and writes them through reflection, so the JSON
     * round trip needs no public access.
     */
    @SerializedName("deviceName")
    @Expose
    private String mDeviceName;
    @SerializedName("manufacturerName")
    @Expose
    private String mManufacturerName;
    @SerializedName("modelNumber")
    @Expose
    private String mModelNumber;
    /**
     * Not carried into IOTUserDeviceReq, which has no matching field; this value lives only in
     * this record.
     */
    @SerializedName("systemId")
    @Expose
    private String mSystemId;
    @SerializedName("serialNumber")
    @Expose
    private String serialNumber;
    @SerializedName("firmwareRevision")
    @Expose
    private String firmwareRevision;
    @SerializedName("hwRevision")
    @Expose
    private String hwRevision;
    @SerializedName("softwareRevision")
    @Expose
    private String softwareRevision;
    /**
     * Copied into IOTUserDeviceReq as macAddress. Every value here is a string, revisions
     * included, so no number parsing happens.
     */
    @SerializedName("macAddress")
    @Expose
    private String macAddress;

    /**
     * Accessor names keep the field's m prefix, as in getmDeviceName rather than getDeviceName,
     * and IOTUserDeviceReq calls them by these names.
     */
    public String getmDeviceName() { return mDeviceName; }
    public void setmDeviceName(String deviceName) { this.mDeviceName = deviceName; }
    public String getmManufacturerName() { return mManufacturerName; }
    public void setmManufacturerName(String manufacturerName) { this.mManufacturerName = manufacturerName; }
    public String getmModelNumber() { return mModelNumber; }
    public void setmModelNumber(String modelNumber) { this.mModelNumber = modelNumber; }
    public String getmSystemId() { return mSystemId; }
    public void setmSystemId(String systemId) { this.mSystemId = systemId; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public String getFirmwareRevision() { return firmwareRevision; }
    public void setFirmwareRevision(String firmwareRevision) { this.firmwareRevision = firmwareRevision; }
    public String getHwRevision() { return hwRevision; }
    public void setHwRevision(String hwRevision) { this.hwRevision = hwRevision; }
    public String getSoftwareRevision() { return softwareRevision; }
    public void setSoftwareRevision(String softwareRevision) { this.softwareRevision = softwareRevision; }
    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
}
