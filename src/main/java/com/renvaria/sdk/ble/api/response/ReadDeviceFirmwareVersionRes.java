/*
 * Holds one string that a caller sets and the getter returns unchanged; the field stays null until
 * setFirmwareVersion is called.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * One Device Information characteristic read over GATT.
 */
public class ReadDeviceFirmwareVersionRes extends BaseResponse {
    public String firmwareVersion;

    public ReadDeviceFirmwareVersionRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
