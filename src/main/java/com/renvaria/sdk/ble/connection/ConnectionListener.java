package com.renvaria.sdk.ble.connection;

/**
 * Connection state of the band: ready once its UART notifications are on.
 */
public interface ConnectionListener {
    void onConnected(String macAddress);

    void onDisconnected(String macAddress);
}
