/*
 * Defines ten error kinds as bare enum constants with no fields; the trailing comma after
 * SERVICE_BUSY is legal Java.
 */
package com.renvaria.sdk.ble.api.error;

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
