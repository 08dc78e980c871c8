/*
 * Holds a BleDeviceInfo object that a caller sets and the getter returns as the same reference;
 * the field stays null until setBleDeviceInfo is called.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.BleDeviceInfo;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * Everything read so far from the Device Information service.
 */
public class ReadDeviceInfoRes extends BaseResponse {
    public BleDeviceInfo bleDeviceInfo;

    public ReadDeviceInfoRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public BleDeviceInfo getBleDeviceInfo() {
        return bleDeviceInfo;
    }

    public void setBleDeviceInfo(BleDeviceInfo bleDeviceInfo) {
        this.bleDeviceInfo = bleDeviceInfo;
    }
}
