/*
 * Link states passed to ConnectionResultListener.onConnectionResponse, including scanning before
 * any link exists.
 */
package com.renvaria.android.bleabstract.models;

public enum ConnectionStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    SCANNING
}
