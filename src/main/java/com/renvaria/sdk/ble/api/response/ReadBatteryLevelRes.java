/*
 * Holds the battery percentage that a caller stores through setBatteryLevel; it reads 0 until set.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * Battery level in percent.
 */
public class ReadBatteryLevelRes extends BaseResponse {
    public int batteryLevel;

    public ReadBatteryLevelRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(byte batteryLevel) {
        // Masking treats the byte as unsigned, so a raw byte of -1 is stored as 255 rather than
        // -1.
        this.batteryLevel = batteryLevel & 0xFF;
    }
}
