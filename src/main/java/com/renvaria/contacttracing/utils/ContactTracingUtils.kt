/*
 * Reports whether the phone is online through the deprecated activeNetworkInfo; a missing service
 * or no active network gives false.
 */
package com.renvaria.contacttracing.utils

import android.content.Context
import android.net.ConnectivityManager

class ContactTracingUtils {

    /** True when the phone has a connected network. */
    fun isNetConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
