package com.renvaria.coveaccess.model;

/** A failed server call: the message to show and the HTTP code (0 when there was no reply). */
public class CoveApiErrorModel {
    private String message;
    private int code;

    public CoveApiErrorModel(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public CoveApiErrorModel(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CoveApiErrorModel{code=" + code + ", message='" + message + "'}";
    }
}
