package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.model.StepsData;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * Walk history: the band's frames as ResponseData.dataList and, once ProcessHourlyData has run,
 * the decoded steps.
 */
public class WalkDataRes extends BaseResponse {
    public StepsData stepsData;

    public WalkDataRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }

    public StepsData getStepsData() {
        return stepsData;
    }

    public void setStepsData(StepsData stepsData) {
        this.stepsData = stepsData;
    }
}
