/*
 * Defines five device match kinds as plain constants with no data.
 */
package com.renvaria.sdk.ble.api.model;

public enum DeviceMatchType {
    NAME,
    ADDRESS,
    UUID,
    APPEARANCE,
    SHORT_NAME
}
