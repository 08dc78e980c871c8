/*
 * Whether the band is idle or in the middle of a sync.
 */
package com.renvaria.android.bleabstract.models;

public enum BusyStatus {
    IDLE,
    SYNCING
}
