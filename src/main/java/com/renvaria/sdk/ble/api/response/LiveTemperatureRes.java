package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * Live temperature frame 81 1B: hundredths of a degree Celsius, u16 little-endian.
 */
public class LiveTemperatureRes extends BaseResponse {
    public LiveTemperatureRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public double getTemperature() {
        return uint(payload(), 0, 2) / 100.0;
    }
}
