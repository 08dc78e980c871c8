package com.renvaria.sdk.ble.api.error;

/**
 * A failed command: what kind of failure and a readable message.
 */
public class Error {
    public final Type type;
    public final String message;

    public Error(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
