package com.renvaria.android.bleabstract.request;

/**
 * A checked firmware file for the band to install; the band's answer ends the transfer.
 */
public class FirmwareFileRequest extends BleBaseRequest {
    private final byte[] file;

    public FirmwareFileRequest(byte[] file) {
        this.file = file;
    }

    public byte[] getFile() {
        return file;
    }
}
