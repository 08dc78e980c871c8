/*
 * Holds a list of Integer values by reference; the getter returns that same list, so edits show
 * through.
 */
package com.renvaria.sdk.ble.api.model;

import java.util.ArrayList;

public class LiveEcgData {

    public ArrayList<Integer> liveEcg;

    public ArrayList<Integer> getLiveEcg() {
        return liveEcg;
    }

    public void setLiveEcg(ArrayList<Integer> liveEcg) {
        this.liveEcg = liveEcg;
    }
}
