package com.renvaria.sdk.ble.api.listener;

import com.renvaria.sdk.ble.api.error.Error;
import com.renvaria.sdk.ble.api.request.BaseRequest;
import com.renvaria.sdk.ble.api.response.BaseResponse;

/**
 * Receives the outcome of one queued command.
 */
public interface ResponseListener {
    void onResponse(BaseResponse response);

    void onFailure(Error error);

    /** The band had no data yet: the caller may queue the request again. */
    void retryCommand(BaseRequest request);
}
