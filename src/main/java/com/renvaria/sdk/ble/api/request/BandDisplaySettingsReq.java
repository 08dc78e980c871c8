/*
 * Sends a page mask in one six-byte frame built by BaseRequest.frame, with no caller tag; the
 * Builder only forwards the mask to the constructor.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Chooses which pages the band shows, one bit a page.
 * Frame: 00 8B len 00 + payload; the band acknowledges with 80 8B.
 */
public class BandDisplaySettingsReq extends BaseRequest {
    /**
     * Any int is accepted here, but only its low 16 bits reach the band.
     */
    public int displayFlags;

    public BandDisplaySettingsReq(int displayFlags) {
        super(null);
        this.displayFlags = displayFlags;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // The mask goes low byte first and bits above 15 are dropped: 0x0105 gives 00 8B 06 00 05
        // 01.
        return frame(0x00, 0x8B, (byte) (displayFlags), (byte) (displayFlags >> 8));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_BAND_DISPLAY_SETTINGS;
    }

    public int getDisplayFlags() {
        return displayFlags;
    }

    public static final class Builder {
        public int displayFlags;

        public Builder(int displayFlags) {
            this.displayFlags = displayFlags;
        }

        public BandDisplaySettingsReq build() {
            return new BandDisplaySettingsReq(displayFlags);
        }
    }
}
