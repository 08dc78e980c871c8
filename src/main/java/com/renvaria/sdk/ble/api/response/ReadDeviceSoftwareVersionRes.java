/*
 * Holds one string that a caller sets and the getter returns unchanged; the field stays null until
 * setSoftwareVersion is called.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * One Device Information characteristic read over GATT.
 */
public class ReadDeviceSoftwareVersionRes extends BaseResponse {
    public String softwareVersion;

    public ReadDeviceSoftwareVersionRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
