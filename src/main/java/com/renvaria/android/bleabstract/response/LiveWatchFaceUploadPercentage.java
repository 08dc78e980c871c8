package com.renvaria.android.bleabstract.response;

/**
 * How much of a watch face image has been uploaded, in percent.
 */
public class LiveWatchFaceUploadPercentage {
    private int percentage;

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }
}
