package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Calibrates the band's temperature probe by an offset: a sign code (1 adds, 2 subtracts) and the
 * magnitude in hundredths of a degree, two bytes low first.
 * Frame: 00 90 len 00 + payload; the band acknowledges with 80 90.
 */
public class SaveProbeReq extends BaseRequest {
    public final int sign;
    public final double magnitude;

    public SaveProbeReq(int sign, double magnitude) {
        super(null);
        this.sign = sign;
        this.magnitude = magnitude;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        int hundredths = (int) Math.round(magnitude * 100);
        return frame(0x00, 0x90, (byte) sign, (byte) hundredths, (byte) (hundredths >> 8));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_PROBE;
    }
}
