/*
 * Wraps the band's reply to this command, passing the command type and originating request up to
 * BaseResponse unchanged, with nothing decoded here.
 */
package com.renvaria.sdk.ble.api.response;

import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.model.CommandType;

/**
 * Reply carrying the band's frames as ResponseData.dataList.
 */
public class MessageContentRes extends BaseResponse {
    public MessageContentRes(CommandType commandType, BaseRequest request) {
        super(commandType, request);
    }
}
