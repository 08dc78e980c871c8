/*
 * Holds one string that a caller sets and the getter returns unchanged; the field stays null until
 * setModelNumber is called.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * One Device Information characteristic read over GATT.
 */
public class ReadDeviceModelRes extends BaseResponse {
    public String modelNumber;

    public ReadDeviceModelRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }
}
