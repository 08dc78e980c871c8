package com.renvaria.android.bleabstract.error;

/**
 * Kind of a connection error; the same kinds, in the same order, as the BLE SDK's
 * com.renvaria.sdk.ble.api.error.Type, so implementations can map one to the other by name.
 */
public enum Type {
    DEVICE_NOT_CONNECTED,
    BLUETOOTH_DISABLED,
    SERVICE_NOT_RUNNING,
    LOCATION_PERMISSION_NEEDED,
    SCANNING_INPROGRESS,
    BAND_ALREADY_CONNECTED,
    CONNECTION_IN_PROGRESS,
    COMMAND_REQUEST_ERROR,
    COMMAND_TIMED_OUT,
    SERVICE_BUSY,
}
