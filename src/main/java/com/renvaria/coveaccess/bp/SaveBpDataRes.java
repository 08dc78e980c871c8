package com.renvaria.coveaccess.bp;

/** A successful BP upload, with its HTTP code. */
public class SaveBpDataRes {
    private final int responseCode;

    public SaveBpDataRes(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
