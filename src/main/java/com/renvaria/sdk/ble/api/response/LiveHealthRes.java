/*
 * Decodes one live health reading from payload() into a new LiveHealthData, reading each value at
 * a fixed offset, so each call builds a fresh object.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.model.LiveHealthData;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

import java.util.List;

/**
 * Live health frame 06 80: heart rate, systolic, diastolic, stress (one byte each), RR ms u16.
 */
public class LiveHealthRes extends BaseResponse {
    public LiveHealthRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public LiveHealthData getLiveHealthData() {
        List<Byte> data = payload();
        LiveHealthData healthData = new LiveHealthData();
        healthData.setHrValue(uint(data, 0, 1));
        healthData.setSbpValue(uint(data, 1, 1));
        healthData.setDbpValue(uint(data, 2, 1));
        healthData.setStressValue(uint(data, 3, 1));
        // The RR value spans payload offsets 4 and 5, so all five values are only read when the
        // payload holds at least six bytes.
        healthData.setRrValue(uint(data, 4, 2));
        return healthData;
    }
}
