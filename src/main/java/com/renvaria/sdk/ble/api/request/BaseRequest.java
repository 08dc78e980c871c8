package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.ArrayList;
import java.util.List;

/**
 * A command for the band. Its frames are written one after another to the UART RX
 * characteristic; a request that names a GATT characteristic to read is read instead.
 */
public abstract class BaseRequest {
    /** Whatever the caller tagged the request with. */
    public final Object payload;

    public BaseRequest(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    /** Priority commands go ahead of the others waiting in the queue. */
    public boolean isPriority() {
        return true;
    }

    public abstract CommandNames getCommandName();

    public abstract List<CommandBytes> getCommandBytes();

    public String getGattServiceToRead() {
        return null;
    }

    public String getGattCharacteristicToRead() {
        return null;
    }

    public boolean isMultiPacket() {
        return false;
    }

    /** One frame [group, cmd, lenLo, lenHi, payload...], len counting the whole frame. */
    public static List<CommandBytes> frame(int group, int cmd, byte... payload) {
        int length = 4 + payload.length;
        byte[] data = new byte[length];
        data[0] = (byte) group;
        data[1] = (byte) cmd;
        data[2] = (byte) length;
        data[3] = (byte) (length >> 8);
        System.arraycopy(payload, 0, data, 4, payload.length);
        CommandBytes commandBytes = new CommandBytes();
        commandBytes.setCommandData(data);
        List<CommandBytes> list = new ArrayList<>();
        list.add(commandBytes);
        return list;
    }
}
