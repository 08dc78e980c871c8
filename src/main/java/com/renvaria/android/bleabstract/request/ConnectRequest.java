/*
 * Connect request fixed to the CONNECT command; the MAC address is stored exactly as given, with
 * no format check.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;

public class ConnectRequest extends BleBaseRequest {
    private final String macAddress;

    public ConnectRequest(String macAddress) {
        super(BleCommand.CONNECT);
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
