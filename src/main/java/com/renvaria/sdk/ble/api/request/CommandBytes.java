/*
 * Holds one command's outgoing data: the raw bytes to write, a list of GATT characteristics and a
 * request payload, each read and set through plain accessors.
 */
package com.renvaria.sdk.ble.api.request;

import android.bluetooth.BluetoothGattCharacteristic;

import com.renvaria.sdk.ble.model.RequestPayload;

import java.util.ArrayList;

public class CommandBytes {

    /**
     * Null until set; the setter keeps the caller's array reference, so later edits to that array
     * show up here.
     */
    public byte[] commandData;
    public ArrayList<BluetoothGattCharacteristic> readGattCharacteristics;
    /**
     * Left null by requests that send only raw bytes, such as the social distance scan settings
     * request.
     */
    public RequestPayload requestPayload;

    public byte[] getCommandData() {
        return commandData;
    }

    public ArrayList<BluetoothGattCharacteristic> getReadGattCharacteristics() {
        return readGattCharacteristics;
    }

    public RequestPayload getRequestPayload() {
        return requestPayload;
    }

    public void setCommandData(byte[]commandData) {
        this.commandData = commandData;
    }

    public void setReadGattCharacteristics(ArrayList<BluetoothGattCharacteristic> readGattCharacteristics) {
        this.readGattCharacteristics = readGattCharacteristics;
    }

    public void setRequestPayload(RequestPayload requestPayload) {
        this.requestPayload = requestPayload;
    }
}
