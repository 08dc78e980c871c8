package com.renvaria.android.bleabstract.request;

/** The watch face slot the band shows; answered with a WatchFacePositionResponse. */
public class GetWatchFacePositionRequest extends BleBaseRequest {
    public GetWatchFacePositionRequest() {
    }
}
