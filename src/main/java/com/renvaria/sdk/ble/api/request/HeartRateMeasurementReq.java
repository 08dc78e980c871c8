/*
 * Builds the single BLE command that switches instantaneous heart rate measurement on or off. The
 * flag is kept in the public enabled field and is also handed to the base request as its payload.
 * getCommandBytes rebuilds the five-byte packet on each call. The request reports itself as a
 * priority, single-packet write with no GATT read.
 */
package com.renvaria.sdk.ble.api.request;

import androidx.annotation.NonNull;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.ArrayList;
import java.util.List;

/**
 * Request to enable or disable instantaneous heart rate measurement.
 */
public class HeartRateMeasurementReq extends BaseRequest {

    public boolean enabled;

    public HeartRateMeasurementReq(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
    }

    @NonNull
    public final List<CommandBytes> buildCommandBytes() {
        List<CommandBytes> commandBytes = new ArrayList<>();
        // Fixed four-byte prefix with the flag byte appended after it, so true yields 01 85 05 00
        // 01 and false yields 01 85 05 00 02.
        byte[] header = new byte[]{(byte) 0x01, (byte) 0x85, (byte) 0x05, (byte) 0x00};
        // 1 enables the measurement, 2 disables it
        byte[] flag = isEnabled() ? new byte[]{(byte) 1} : new byte[]{(byte) 2};
        byte[] merge = new byte[header.length + flag.length];
        System.arraycopy(header, 0, merge, 0, header.length);
        System.arraycopy(flag, 0, merge, header.length, flag.length);

        CommandBytes command = new CommandBytes();
        command.setCommandData(merge);
        commandBytes.add(command);
        return commandBytes;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        return buildCommandBytes();
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.HEART_RATE_MEASUREMENT_CONTROL;
    }

    @Override
    public String getGattServiceToRead() {
        return null;
    }

    @Override
    public String getGattCharacteristicToRead() {
        return null;
    }

    @Override
    public boolean isPriority() {
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isMultiPacket() {
        return false;
    }

    public static final class Builder {

        /**
         * The constructor always overwrites this, so the false default never reaches build.
         */
        public boolean enabled = false;

        public Builder(boolean enabled) {
            this.enabled = enabled;
        }

        public HeartRateMeasurementReq build() {
            return new HeartRateMeasurementReq(this.enabled);
        }

    }
}
