/*
 * Immutable value pairing an error kind with a message; both are set once in the constructor and
 * only read after that.
 */
package com.renvaria.android.bleabstract.error;

/**
 * A connection error handed to ConnectionResultListener.onError.
 */
public class Error {
    private final Type type;
    private final String errorMessage;

    public Error(Type type, String errorMessage) {
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public Type getType() {
        return type;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // The message is quoted, so a null message prints as 'null' and an empty one as ''.
        return "Error{type=" + type + ", errorMessage='" + errorMessage + "'}";
    }
}
