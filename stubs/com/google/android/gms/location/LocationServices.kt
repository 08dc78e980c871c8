// Stand-in for LocationServices of Google Play services location (com.google.android.gms:play-services-location),
// whose fused client needs the Play services app, a host program absent here. Hands out the plain client below.
package com.google.android.gms.location

import android.app.Activity

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}
