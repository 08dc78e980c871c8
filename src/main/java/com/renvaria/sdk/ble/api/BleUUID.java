package com.renvaria.sdk.ble.api;

/**
 * UUIDs of the band's GATT services and the fixed leading bytes of some commands. A frame is
 * [group, cmd, lenLo, lenHi, payload...] where len counts the whole frame; the band answers with
 * group | 0x80 and the same cmd.
 */
public final class BleUUID {
    /** Nordic UART service: the app writes to RX and the band notifies on TX. */
    public static final String UART_SERVICE = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final String UART_RX_CHARACTERISTIC = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final String UART_TX_CHARACTERISTIC = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public static final String BATTERY_SERVICE = "0000180F-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_LEVEL = "00002A19-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_INFORMATION_SERVICE = "0000180A-0000-1000-8000-00805f9b34fb";

    /** 06 03, length 4: read the social-distance scanner settings (reply 86 03, 20 bytes). */
    public static final byte[] GET_SOCIAL_DISTANCE_SCAN_SETTINGS = {0x06, 0x03, 0x04, 0x00};
    /** 02 83: the length, 00 and the app code follow, then the text. */
    public static final byte[] SEND_MESSAGE_CONTENT = {0x02, (byte) 0x83};
    /** 00 81, length 8: height, weight, stride and gender follow. */
    public static final byte[] USER_HEIGHT_WEIGHT_STRIDE = {0x00, (byte) 0x81, 0x08, 0x00};

    private BleUUID() {
    }
}
