/*
 * Event posted to request nearby data from the band.
 */
package com.renvaria.contacttracing

class SyncNearByDataFromBand(var isManual: Boolean = false)
