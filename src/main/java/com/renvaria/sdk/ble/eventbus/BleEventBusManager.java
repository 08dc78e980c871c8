/*
 * Keeps one process-wide manager, built eagerly when the class loads, that owns a BleEventBus and
 * a raw map used to answer registration checks.
 */
package com.renvaria.sdk.ble.eventbus;

import com.squareup.otto.Bus;

import java.util.HashMap;

public class BleEventBusManager
{
    public static BleEventBusManager instance;
    public Bus eventBus;
    public HashMap registrations;

    public static BleEventBusManager getInstance() {
        return instance;
    }

    public BleEventBusManager() {
        this.eventBus = new BleEventBus();
        this.registrations = new HashMap();
    }

    public Bus getEventBus() {
        return this.eventBus;
    }

    /**
     * Membership is decided by the map's keys, so it relies on the object's equals and hashCode.
     */
    public synchronized boolean isRegistered(final Object object) {
        return this.registrations.containsKey(object);
    }

    static {
        // Because this runs at class load, getInstance returns a ready instance on its first call.
        BleEventBusManager.instance = new BleEventBusManager();
    }
}
