package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * Reply carrying the band's frames as ResponseData.dataList.
 */
public class Vo2MaxRes extends BaseResponse {
    public Vo2MaxRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }
}
