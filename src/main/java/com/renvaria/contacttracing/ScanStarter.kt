/*
 * A Runnable that starts the shared scanner; startAdvertisingAndScanning posts it with a
 * three-second delay.
 */
package com.renvaria.contacttracing

import android.content.Context
import com.renvaria.socialdistance.SocialDistanceScanner

class ScanStarter(private val context: Context) : Runnable {
    override fun run() {

        SocialDistanceScanner.getInstance(context).startScan()
    }
}
