/*
 * Decodes one live step reading from payload() into a new LiveStepsData, each value read at a
 * fixed offset.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.model.LiveStepsData;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

import java.util.List;

/**
 * Live steps frame 06 81: steps u32, meters u32, calories u16 (little-endian).
 */
public class LiveStepsRes extends BaseResponse {
    public LiveStepsRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public LiveStepsData getLiveStepsData() {
        List<Byte> data = payload();
        LiveStepsData stepsData = new LiveStepsData();
        // Offsets follow from the widths: steps take bytes 0 to 3, meters 4 to 7 and calories 8
        // and 9, so ten bytes in all.
        stepsData.setLiveSteps(uint(data, 0, 4));
        stepsData.setMeters(uint(data, 4, 4));
        stepsData.setCalories(uint(data, 8, 2));
        return stepsData;
    }
}
