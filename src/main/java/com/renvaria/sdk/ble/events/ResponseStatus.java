/*
 * Outcome on a ResponseEvent; its (type, data) constructor defaults to success.
 */
package com.renvaria.sdk.ble.events;

public enum ResponseStatus{
    RESPONSE_STATUS_SUCCESS, RESPONSE_STATUS_FAILURE
}
