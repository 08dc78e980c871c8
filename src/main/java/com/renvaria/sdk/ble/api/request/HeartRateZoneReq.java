/*
 * Builds the command carrying the maximum heart rate. The Builder only forwards its value to the
 * constructor, and getCommandBytes reads the public field anew on each call.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Maximum heart rate the band derives its zones from.
 * Frame: 01 92 len 00 + payload; the band acknowledges with 81 92.
 */
public class HeartRateZoneReq extends BaseRequest {
    public int maxHeartRate;

    public HeartRateZoneReq(int maxHeartRate) {
        super(null);
        this.maxHeartRate = maxHeartRate;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // The value takes one unsigned byte, so values above 255 wrap; for example, 260 is sent as
        // 4.
        return frame(0x01, 0x92, (byte) (maxHeartRate));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.UPDATE_HEART_RATE_ZONE;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public static final class Builder {
        public int maxHeartRate;

        public Builder(int maxHeartRate) {
            this.maxHeartRate = maxHeartRate;
        }

        public HeartRateZoneReq build() {
            return new HeartRateZoneReq(maxHeartRate);
        }
    }
}
