/*
 * Event carrying the devices the band returned after a sync.
 */
package com.renvaria.contacttracing

import com.renvaria.contacttracing.db.entity.DevicesEntity

class SyncNearByDataFromBandCompleted(val devicesList: List<DevicesEntity>)
