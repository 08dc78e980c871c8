/*
 * Callback for the outcome of associating a device: success gives its MAC address, failure an
 * error message.
 */
package com.renvaria.sdk.ble.scan;

public interface AssociationResult {
    void onAssociationSuccess(String deviceMacAddress);

    void onAssociationFailed(CharSequence error);
}
