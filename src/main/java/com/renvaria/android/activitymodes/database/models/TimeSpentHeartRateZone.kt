/*
 * Holds one mutable integer per heart-rate zone, numbered zero through six, and each can be set
 * directly or all at once through the full constructor.
 */
package com.renvaria.android.activitymodes.database.models

class TimeSpentHeartRateZone {
    var zone0Time = 0
    var zone1Time = 0
    var zone2Time = 0
    var zone3Time = 0
    var zone4Time = 0
    var zone5Time = 0
    var zone6Time = 0

    /**
     * Leaves all seven zone counters at their default of 0.
     */
    constructor() {}

    constructor(
        zone0Time: Int,
        zone1Time: Int,
        zone2Time: Int,
        zone3Time: Int,
        zone4Time: Int,
        zone5Time: Int,
        zone6Time: Int
    ) {
        this.zone0Time = zone0Time
        this.zone1Time = zone1Time
        this.zone2Time = zone2Time
        this.zone3Time = zone3Time
        this.zone4Time = zone4Time
        this.zone5Time = zone5Time
        this.zone6Time = zone6Time
    }
}
