package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

import java.util.ArrayList;
import java.util.List;

/**
 * Five-minute temperature history from the start hour: u16 little-endian hundredths of a degree
 * Celsius per slot, 0 when there was no reading.
 */
public class TemperatureDataRes extends BaseResponse {
    public TemperatureDataRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public List<Double> getTemperatures() {
        List<Byte> d = payload();
        List<Double> values = new ArrayList<>();
        for (int i = 0; i + 1 < d.size(); i += 2) {
            values.add(uint(d, i, 2) / 100.0);
        }
        return values;
    }
}
