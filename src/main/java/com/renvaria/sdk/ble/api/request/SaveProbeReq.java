package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Turns the band's probe (temperature probe reporting) on or off.
 * Frame: 00 90 len 00 + payload; the band acknowledges with 80 90.
 */
public class SaveProbeReq extends BaseRequest {
    public boolean enabled;

    public SaveProbeReq(boolean enabled) {
        super(null);
        this.enabled = enabled;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        return frame(0x00, 0x90, (byte) (enabled ? 1 : 0));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_PROBE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static final class Builder {
        public boolean enabled;

        public Builder(boolean enabled) {
            this.enabled = enabled;
        }

        public SaveProbeReq build() {
            return new SaveProbeReq(enabled);
        }
    }
}
