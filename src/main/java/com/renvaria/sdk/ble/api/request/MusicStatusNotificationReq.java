/*
 * Builds the command that reports the phone's playback state to the band. The Builder forwards the
 * flag, and getCommandBytes encodes it on every call.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Tells the band whether music plays (1) or is paused (2).
 * Frame: 02 81 len 00 + payload; the band acknowledges with 82 81.
 */
public class MusicStatusNotificationReq extends BaseRequest {
    public boolean playing;

    public MusicStatusNotificationReq(boolean playing) {
        super(null);
        this.playing = playing;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // Paused is encoded as 2, not 0, so a false flag sends 2.
        return frame(0x02, 0x81, (byte) (playing ? 1 : 2));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_MUSIC_STATUS;
    }

    public boolean isPlaying() {
        return playing;
    }

    public static final class Builder {
        public boolean playing;

        public Builder(boolean playing) {
            this.playing = playing;
        }

        public MusicStatusNotificationReq build() {
            return new MusicStatusNotificationReq(playing);
        }
    }
}
