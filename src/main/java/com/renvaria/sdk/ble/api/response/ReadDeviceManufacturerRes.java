/*
 * Holds one string that a caller sets and the getter returns unchanged; the field stays null until
 * setManufacturerName is called.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * One Device Information characteristic read over GATT.
 */
public class ReadDeviceManufacturerRes extends BaseResponse {
    public String manufacturerName;

    public ReadDeviceManufacturerRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }
}
