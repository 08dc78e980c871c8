package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

import java.util.ArrayList;
import java.util.List;

/**
 * One-minute sleep history from the start hour: one byte a minute, 0 band not worn, 1 awake,
 * 2 light sleep, 3 deep sleep.
 */
public class SleepDataRes extends BaseResponse {
    public static final int NOT_WORN = 0;
    public static final int AWAKE = 1;
    public static final int LIGHT = 2;
    public static final int DEEP = 3;

    public SleepDataRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public List<Integer> getMinutes() {
        List<Integer> minutes = new ArrayList<>();
        for (Byte b : payload()) {
            minutes.add(b & 0xFF);
        }
        return minutes;
    }
}
