package com.renvaria.android.bleabstract.error;

/**
 * Codes carried in BleBaseError.errorCode when a band command fails for a known reason.
 */
public enum CommandError {
    COMMAND_ERROR_TIMEOUT("COMMAND_ERROR_TIMEOUT"),
    SERVICE_BUSY("SERVICE_BUSY");

    private final String value;

    CommandError(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
