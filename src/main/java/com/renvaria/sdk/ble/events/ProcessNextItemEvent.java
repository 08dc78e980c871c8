package com.renvaria.sdk.ble.events;

/**
 * Posted on the BLE bus when the band finished the current command: the queue sends the next.
 */
public class ProcessNextItemEvent {
}
