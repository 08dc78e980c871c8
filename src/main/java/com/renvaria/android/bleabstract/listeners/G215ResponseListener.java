package com.renvaria.android.bleabstract.listeners;

import com.renvaria.android.bleabstract.response.G215BaseResponse;

/**
 * Internal hand-off of the G215 implementation: each band answer is wrapped in a G215BaseResponse
 * and dispatched to the caller's listener from onResponse.
 */
public interface G215ResponseListener {
    void onResponse(G215BaseResponse response);

    void onFailure(com.renvaria.sdk.ble.api.error.Error error);
}
