/*
 * Holds one string that a caller sets and the getter returns unchanged; the field stays null until
 * setSerialNumber is called.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * One Device Information characteristic read over GATT.
 */
public class ReadDeviceSerialNumberRes extends BaseResponse {
    public String serialNumber;

    public ReadDeviceSerialNumberRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
