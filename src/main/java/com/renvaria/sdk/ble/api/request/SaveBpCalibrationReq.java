/*
 * Builds the command carrying a reference blood pressure pair. The Builder forwards both values,
 * and getCommandBytes packs them on each call, so the public fields can still change before
 * sending.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Reference blood pressure the band calibrates against.
 * Frame: 01 98 len 00 + payload; the band acknowledges with 81 98.
 */
public class SaveBpCalibrationReq extends BaseRequest {
    public int systolic;
    public int diastolic;

    public SaveBpCalibrationReq(int systolic, int diastolic) {
        super(null);
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // Systolic comes before diastolic, one byte each, and readings above 255 wrap. For
        // example, 120/80 gives the payload 78 50 in hex.
        return frame(0x01, 0x98, (byte) (systolic), (byte) (diastolic));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_BP_CALIBRATION;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public static final class Builder {
        public int systolic;
        public int diastolic;

        public Builder(int systolic, int diastolic) {
            this.systolic = systolic;
            this.diastolic = diastolic;
        }

        public SaveBpCalibrationReq build() {
            return new SaveBpCalibrationReq(systolic, diastolic);
        }
    }
}
