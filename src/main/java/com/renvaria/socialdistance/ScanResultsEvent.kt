package com.renvaria.socialdistance

import android.bluetooth.le.ScanResult

/**
 * Posted on the app's event bus for every device the social-distance scan sees.
 */
class ScanResultsEvent(val scanedDevice: ScanResult)
