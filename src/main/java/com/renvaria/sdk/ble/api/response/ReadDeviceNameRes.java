/*
 * Holds one string that a caller sets and the getter returns unchanged; it stays null until
 * setName is called.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * One Device Information characteristic read over GATT.
 */
public class ReadDeviceNameRes extends BaseResponse {
    public String name;

    public ReadDeviceNameRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
