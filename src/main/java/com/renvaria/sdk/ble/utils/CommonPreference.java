/*
 * String keys of the BlePreferenceManager file. Renaming one leaves whatever was saved under the
 * old key unread, and each key has to be read with a default of the type it was saved with.
 */
package com.renvaria.sdk.ble.utils;

/**
 * Keys of the SDK's preferences.
 */
public final class CommonPreference {
    public static final String USER_WEIGHT = "USER_WEIGHT";
    public static final String USER_HEIGHT = "USER_HEIGHT";
    public static final String BLE_DEVICE_ADDRESS = "BLE_DEVICE_ADDRESS";
    public static final String SHOULD_UPDATE_SETTINGS_BAND = "SHOULD_UPDATE_SETTINGS_BAND";
    public static final String FIRMWARE_REVISION = "FIRMWARE_REVISION";

    private CommonPreference() {
    }
}
