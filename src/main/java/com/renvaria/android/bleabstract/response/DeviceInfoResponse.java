/*
 * Wraps a DeviceInfoData with a completion flag, so a receiver of several partial answers can tell
 * which one ends the sequence.
 */
package com.renvaria.android.bleabstract.response;

/**
 * Device information; isComplete marks the last part of an answer.
 */
public class DeviceInfoResponse {
    private DeviceInfoData deviceInfo;
    /**
     * Defaults to false; only an explicit setComplete(true) marks the last part.
     */
    private boolean complete;

    public DeviceInfoData getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfoData deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
