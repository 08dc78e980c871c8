/*
 * Two-value enum for an on or off state; ON has ordinal 0.
 */
package com.renvaria.sdk.ble.api.model;

public enum FindMyPhoneState {
    ON,
    OFF
}
