/*
 * Carries a failed request's message and command, both fixed at construction, plus an optional
 * error code that can be given then or set later.
 */
package com.renvaria.android.bleabstract.response;

import com.renvaria.android.bleabstract.models.BleCommand;

/**
 * A failed request: the message, the command that failed and, for known causes, a
 * CommandError value in errorCode.
 */
public class BleBaseError {
    private final String errorMsg;
    private final BleCommand bleCommand;
    /**
     * Stays null when the two-argument constructor is used and setErrorCode is never called;
     * toString then prints errorCode=null.
     */
    private String errorCode;

    public BleBaseError(String errorMsg, BleCommand bleCommand) {
        this.errorMsg = errorMsg;
        this.bleCommand = bleCommand;
    }

    public BleBaseError(String errorMsg, BleCommand bleCommand, String errorCode) {
        // Delegates so the two final fields are assigned in one place before the code is added.
        this(errorMsg, bleCommand);
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public BleCommand getBleCommand() {
        return bleCommand;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "BleBaseError{errorMsg='" + errorMsg + "', bleCommand=" + bleCommand + ", errorCode=" + errorCode + "}";
    }
}
