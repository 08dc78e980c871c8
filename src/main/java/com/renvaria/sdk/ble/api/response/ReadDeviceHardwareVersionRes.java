/*
 * Holds one string that a caller sets and the getter returns unchanged; the field stays null until
 * setHardwareVersion is called.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * One Device Information characteristic read over GATT.
 */
public class ReadDeviceHardwareVersionRes extends BaseResponse {
    public String hardwareVersion;

    public ReadDeviceHardwareVersionRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }
}
