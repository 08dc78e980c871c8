/*
 * Holds the band's current watch face slot as a boxed Integer, so it reads null until it is set.
 */
package com.renvaria.android.bleabstract.response;

/**
 * The watch face slot the band shows.
 */
public class WatchFacePositionResponse {
    private Integer watchFacePosition;

    public Integer getWatchFacePosition() {
        return watchFacePosition;
    }

    public void setWatchFacePosition(Integer watchFacePosition) {
        this.watchFacePosition = watchFacePosition;
    }
}
