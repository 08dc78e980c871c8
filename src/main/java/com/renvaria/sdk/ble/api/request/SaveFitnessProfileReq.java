/*
 * Builds one BLE write command that sends a user's height, weight, a stride derived from height,
 * and gender to a device. The Builder copies the three profile values and an optional id into a
 * new request, with the id used as its tag. getCommandBytes rebuilds the payload on every call by
 * appending four one-byte values to a fixed BleUUID preamble. The request reports itself as a
 * priority, single-packet command with no service or characteristic to read.
 */
package com.renvaria.sdk.ble.api.request;

import androidx.annotation.NonNull;

import com.renvaria.sdk.ble.api.BleUUID;
import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.ArrayList;
import java.util.List;

public class SaveFitnessProfileReq extends BaseRequest {

    public int height;
    public int weight;
    public boolean male;

    public SaveFitnessProfileReq(Object tag) {
        super(tag);
    }

    @NonNull
    public final List<CommandBytes> buildCommandBytes() {

        //[Height:1][Weight:1][stride:1][gender:1]
        List<CommandBytes> commandsList = new ArrayList<>();

        // Each value is cast to a single byte, so only the low 8 bits are sent; for example, a
        // height of 260 is sent as 4. Gender is encoded as 0 for male and 1 otherwise.
        byte[] BleValueUpdateARR = new byte[]{(byte) getHeight(), (byte) getWeight(), (byte) getStrideLength(), (byte) (isMale() ? 0 : 1)};
        byte[] BleCommadPreambleARR = BleUUID.USER_HEIGHT_WEIGHT_STRIDE;

        // The preamble is copied first and the four values follow it, so the command is always the
        // preamble length plus 4 bytes.
        byte[] UserInfoARR = new byte[BleCommadPreambleARR.length + BleValueUpdateARR.length];

        System.arraycopy(BleCommadPreambleARR, 0, UserInfoARR, 0, BleCommadPreambleARR.length);
        System.arraycopy(BleValueUpdateARR, 0, UserInfoARR, BleCommadPreambleARR.length, BleValueUpdateARR.length);

        CommandBytes userInfoCommand = new CommandBytes();
        userInfoCommand.setCommandData(UserInfoARR);

        commandsList.add(userInfoCommand);

        return commandsList;
    }

    public final int getStrideLength() {
        // Stride is 41.3% of height with the fraction dropped; for example, a height of 175 gives
        // 72.275, which becomes 72.
        return (int) (getHeight() * 0.413);
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        return buildCommandBytes();
    }

    @Override
    public CommandNames getCommandName() {
        return CommandNames.SET_USER_FITNESS_INFO;
    }

    @Override
    public boolean isPriority() {
        return true;
    }

    @Override
    public boolean isMultiPacket() {
        return false;
    }

    @Override
    public String getGattServiceToRead() {
        return null;
    }

    @Override
    public String getGattCharacteristicToRead() {
        return null;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isMale() {
        return male;
    }

    public static final class Builder {
        public int height;
        public int weight;
        public boolean male;
        public Object id;

        public Builder(int height, int weight, boolean male) {
            this.height = height;
            this.weight = weight;
            this.male = male;
        }

        public Builder setId(Object id) {
            this.id = id;
            return this;
        }

        /**
         * The id stays null unless setId was called, and it is passed to the request as its tag.
         */
        public SaveFitnessProfileReq build() {
            SaveFitnessProfileReq req = new SaveFitnessProfileReq(id);
            req.height = height;
            req.weight = weight;
            req.male = male;

            return req;
        }
    }

}
