/*
 * Request built through its nested Builder, which copies the slot and the bitmap into final fields
 * when build() runs.
 */
package com.renvaria.android.bleabstract.request;

import android.graphics.Bitmap;
import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * Uploads an image as the watch face in the given slot.
 */
public class CustomWatchFaceImageRequest extends BleBaseRequest {
    private final int watchFacePosition;
    private final Bitmap bitmap;

    private CustomWatchFaceImageRequest(Builder builder) {
        // Shares SET_BAND_DISPLAY with ChangeWatchFaceRequest, so the command alone does not tell
        // the two requests apart; the class and its bitmap do.
        super(BleCommand.SET_BAND_DISPLAY);
        this.watchFacePosition = builder.watchFacePosition;
        this.bitmap = builder.bitmap;
    }

    public int getWatchFacePosition() {
        return watchFacePosition;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        /**
         * 0 when setWatchFacePosition is never called.
         */
        private int watchFacePosition;
        /**
         * Left null if setBitmap is never called; build() does not check it.
         */
        private Bitmap bitmap;

        public Builder() {
        }

        public Builder setWatchFacePosition(int watchFacePosition) {
            this.watchFacePosition = watchFacePosition;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public CustomWatchFaceImageRequest build() {
            return new CustomWatchFaceImageRequest(this);
        }
    }
}
