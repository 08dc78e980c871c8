package com.renvaria.android.bleabstract.response;

import com.renvaria.android.bleabstract.request.BleBaseRequest;

/**
 * The answer to a request; the payload (a response bean or a model of the SDK) is in
 * responseData.
 */
public class BleBaseResponse {
    private final BleBaseRequest request;
    private Object responseData;

    public BleBaseResponse(BleBaseRequest request) {
        this.request = request;
    }

    public BleBaseRequest getRequest() {
        return request;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{request=" + (request == null ? null : request.getClass().getSimpleName())
                + ", responseData=" + responseData + "}";
    }
}
