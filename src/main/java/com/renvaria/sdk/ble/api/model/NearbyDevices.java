/*
 * Wraps a list of NearbyDevice objects that the constructor sets and the setter can replace.
 */
package com.renvaria.sdk.ble.api.model;

import java.util.ArrayList;

public class NearbyDevices {
    public ArrayList<NearbyDevice> nearbyDeviceList;

    /**
     * The only constructor, so every instance starts with the given list; it is stored as is,
     * keeping null and sharing later changes.
     */
    public NearbyDevices(ArrayList<NearbyDevice> nearbyDeviceList) {
        this.nearbyDeviceList = nearbyDeviceList;
    }

    public ArrayList<NearbyDevice> getNearbyDeviceList() {
        return nearbyDeviceList;
    }

    public void setNearbyDeviceList(ArrayList<NearbyDevice> nearbyDeviceList) {
        this.nearbyDeviceList = nearbyDeviceList;
    }
}
