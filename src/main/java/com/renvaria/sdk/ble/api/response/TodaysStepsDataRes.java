/*
 * Decodes today's totals from payload() into a new BandData, reading each value at a fixed offset.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.BandData;
import com.renvaria.sdk.ble.model.CommandType;

import java.util.List;

/**
 * Today's totals, frame 81 00: steps u32, meters u32, calories u16 (little-endian).
 */
public class TodaysStepsDataRes extends BaseResponse {
    public TodaysStepsDataRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public BandData getBandData() {
        List<Byte> data = payload();
        BandData bandData = new BandData();
        // Steps take bytes 0 to 3, distance 4 to 7 and calories 8 and 9, so all three values need
        // a payload of at least ten bytes.
        bandData.setSteps(uint(data, 0, 4));
        bandData.setDist(uint(data, 4, 4));
        bandData.setCal(uint(data, 8, 2));
        return bandData;
    }
}
