/*
 * Describes a plain GATT read rather than a written command. The static factories pick the service
 * and characteristic UUID strings, getCommandBytes returns no frames, and the two getGatt
 * overrides hand the pair to the reader. getCommandName derives the name from the characteristic,
 * so only the battery-level UUID maps to READ_BATTERY_LEVEL and any other read counts as device
 * info.
 */
package com.renvaria.sdk.ble.api.request;

import com.renvaria.sdk.ble.api.BleUUID;
import com.renvaria.sdk.ble.utils.CommandNames;

import java.util.Collections;
import java.util.List;

/**
 * Reads one standard GATT characteristic (battery level, device information); the value goes to
 * ProtocolParser.onReadFromService.
 */
public class ReadCharacteristicReq extends BaseRequest {
    public final String service;
    public final String characteristic;

    public ReadCharacteristicReq(String service, String characteristic) {
        super(null);
        this.service = service;
        this.characteristic = characteristic;
    }

    public static ReadCharacteristicReq batteryLevel() {
        return new ReadCharacteristicReq(BleUUID.BATTERY_SERVICE, BleUUID.BATTERY_LEVEL);
    }

    /** Device Information characteristic 0x2A00..0x2A29, e.g. 0x2A26 firmware revision. */
    public static ReadCharacteristicReq deviceInfo(int shortUuid) {
        // 0x2A00 belongs to the generic access service 0x1800, not to device information, so it is
        // routed there. Every other short UUID uses the device information service.
        String service = shortUuid == 0x2A00 ? "00001800-0000-1000-8000-00805f9b34fb" : BleUUID.DEVICE_INFORMATION_SERVICE;
        // Expands the 16-bit id into the Bluetooth base UUID; for example, 0x2A26 gives
        // 00002A26-0000-1000-8000-00805f9b34fb. The %04X format writes upper-case hex digits.
        return new ReadCharacteristicReq(service, String.format("0000%04X-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    @Override
    public List<CommandBytes> getCommandBytes() {
        // An empty list means nothing is written; the GATT getters below describe the read
        // instead.
        return Collections.emptyList();
    }

    @Override
    public CommandNames getCommandName() {
        return BleUUID.BATTERY_LEVEL.equalsIgnoreCase(characteristic) ? CommandNames.READ_BATTERY_LEVEL : CommandNames.READ_DEVICE_INFO;
    }

    @Override
    public String getGattServiceToRead() {
        return service;
    }

    @Override
    public String getGattCharacteristicToRead() {
        return characteristic;
    }
}
