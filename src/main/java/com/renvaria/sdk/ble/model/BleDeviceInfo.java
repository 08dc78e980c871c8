/*
 * Keeps one lazily created, shared set of strings describing the band; callers fill it through the
 * setters and read it back through the getters or toString. Only setFirmwareRevision also writes
 * through BlePreferenceManager, which is why it alone needs a Context. Every other field lives
 * only in memory and starts as null.
 */
package com.renvaria.sdk.ble.model;

import android.content.Context;

import com.renvaria.sdk.ble.utils.BlePreferenceManager;
import com.renvaria.sdk.ble.utils.CommonPreference;

/**
 * What the connected band told about itself (Device Information service and version frames).
 * The firmware revision is also kept in preferences, so it is known before the next connection.
 */
public class BleDeviceInfo {
    /**
     * Set only by getInstance on its first call; until some setter runs, every field of that
     * object is null.
     */
    public static BleDeviceInfo instance;

    public String mDeviceName;
    public String mManufacturerName;
    public String serialNumber;
    public String mModelNumber;
    public String hwRevision;
    public String firmwareRevision;
    public String softwareRevision;
    public String mSystemId;

    /**
     * The lock covers only the first creation, so two threads arriving together still get one
     * object; the setters and getters themselves run without it.
     */
    public static synchronized BleDeviceInfo getInstance() {
        if (instance == null) {
            instance = new BleDeviceInfo();
        }
        return instance;
    }

    public void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public void setmManufacturerName(String mManufacturerName) {
        this.mManufacturerName = mManufacturerName;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setmModelNumber(String mModelNumber) {
        this.mModelNumber = mModelNumber;
    }

    public void setHwRevision(String hwRevision) {
        this.hwRevision = hwRevision;
    }

    /**
     * The value goes to memory and then to preferences. savePreference removes the key when given
     * null, so setFirmwareRevision(null, ctx) clears the stored revision instead of saving the
     * text "null".
     */
    public void setFirmwareRevision(String firmwareRevision, Context context) {
        this.firmwareRevision = firmwareRevision;
        BlePreferenceManager.savePreference(context, CommonPreference.FIRMWARE_REVISION, firmwareRevision);
    }

    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    public void setmSystemId(String mSystemId) {
        this.mSystemId = mSystemId;
    }

    public String getmDeviceName() {
        return mDeviceName;
    }

    public String getmManufacturerName() {
        return mManufacturerName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getmModelNumber() {
        return mModelNumber;
    }

    public String getHwRevision() {
        return hwRevision;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public String getmSystemId() {
        return mSystemId;
    }

    @Override
    public String toString() {
        // Fields that were never set show up as the text null, for example "fw=null" before any
        // version frame has arrived.
        return "BleDeviceInfo{name=" + mDeviceName + ", manufacturer=" + mManufacturerName + ", serial=" + serialNumber
                + ", model=" + mModelNumber + ", hw=" + hwRevision + ", fw=" + firmwareRevision + ", sw=" + softwareRevision
                + ", systemId=" + mSystemId + "}";
    }
}
