/*
 * Wraps one boolean into a single five-byte frame through BaseRequest.frame, with no caller tag;
 * the Builder only forwards its flag to the constructor.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.List;

/**
 * Pauses (1) or resumes (0) the running activity.
 * Frame: 01 97 len 00 + payload; the band acknowledges with 81 97.
 */
public class ActivityPauseResumetReq extends BaseRequest {
    public boolean pause;

    public ActivityPauseResumetReq(boolean pause) {
        super(null);
        this.pause = pause;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // The length byte is 5 (four header bytes plus one payload byte), so pause sends 01 97 05
        // 00 01 and resume sends 01 97 05 00 00.
        return frame(0x01, 0x97, (byte) (pause ? 1 : 0));
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.ACTIVITY_PAUSE_RESUME;
    }

    public boolean isPause() {
        return pause;
    }

    public static final class Builder {
        public boolean pause;

        public Builder(boolean pause) {
            this.pause = pause;
        }

        public ActivityPauseResumetReq build() {
            return new ActivityPauseResumetReq(pause);
        }
    }
}
