/*
 * Builds the request that asks the device for its social distance scan settings as a
 * single-packet, priority command whose only content is one fixed byte array from BleUUID. The
 * Builder collects an identifier and hands it to the private constructor, so build() is the only
 * way to create an instance.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.api.BleUUID;
import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.ArrayList;
import java.util.List;

public class GetSocialDistanceScanSettingsReq extends BaseRequest {

    private GetSocialDistanceScanSettingsReq(Object identifier) {
        super(identifier);
    }

    @Override
    public boolean isPriority() {
        return true;
    }


    @Override
    public CommandNames getCommandName() {
        return CommandNames.GET_SOCIAL_DISTANCE_SCAN_SETTINGS;
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        List<CommandBytes> commandBytesList = new ArrayList<>();
        // Only the command data is filled in, so the characteristic list and payload of this entry
        // stay null.
        CommandBytes commandBytes = new CommandBytes();
        commandBytes.setCommandData(BleUUID.GET_SOCIAL_DISTANCE_SCAN_SETTINGS);
        commandBytesList.add(commandBytes);
        return commandBytesList;
    }

    @Override
    public String getGattServiceToRead() {
        // No GATT service or characteristic is named for a read, so both of these methods return
        // null.
        return null;
    }

    @Override
    public String getGattCharacteristicToRead() {
        return null;
    }

    @Override
    public boolean isMultiPacket() {
        return false;
    }


    public static final class Builder{
        public Object id;


        public Builder() { }


        public static Builder Builder(){
            return new Builder();
        }

        public void setId(Object id) {
            this.id = id;
        }


        /**
         * If setId was never called, null is passed to the superclass constructor as the
         * identifier.
         */
        public GetSocialDistanceScanSettingsReq build(){
            return new GetSocialDistanceScanSettingsReq(id);
        }


    }
}
