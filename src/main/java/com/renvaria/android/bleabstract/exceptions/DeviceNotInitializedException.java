package com.renvaria.android.bleabstract.exceptions;

/**
 * No device type has been chosen with BleApiManager.init yet.
 */
public class DeviceNotInitializedException extends Exception {
    public DeviceNotInitializedException(String message) {
        super(message);
    }
}
