/*
 * Converts a server health-status response into the app's UserHealthStatus and, separately, into a
 * LocationBreachConfigBean, both read from the same data.temperature branch. The first method
 * always returns a status holding a temperature bean, left at its defaults when data or
 * temperature is null. The second returns null unless a location breach config is present.
 */
package com.renvaria.android.leonardo.threshold

import com.renvaria.android.khalert.preference.model.UserHealthStatus
import com.renvaria.android.locationtracker.model.LocationBreachConfigBean
import com.renvaria.coveaccess.model.server.SGetHealthStatusRes

object ThesholdFormatter {
    fun getHealthStatusObjectFrom(healthStatusRes: SGetHealthStatusRes): UserHealthStatus {
        val userHealthStatus = UserHealthStatus()
        val temperatureBean = UserHealthStatus.TemperatureBean()

        // Only flaggedDate may be null here; the !! on the flag and on the pause hours throws
        // NullPointerException if temperature exists but either value is missing.
        if (healthStatusRes.data != null) {
            if (healthStatusRes.data?.temperature != null) {
                temperatureBean.flaggedDate = healthStatusRes.data?.temperature?.flaggedDate
                temperatureBean.setIsFlagged(
                    healthStatusRes.data?.temperature?.isIsFlagged()!!
                )
                temperatureBean.pauseTriggerForHours =
                    healthStatusRes.data?.temperature?.pauseTriggerForHours!!
            }
        }

        userHealthStatus.temperature = temperatureBean

        return userHealthStatus
    }

    fun getLocationConfigObjectFrom(healthStatusRes: SGetHealthStatusRes): LocationBreachConfigBean? {
        // All three copied fields are asserted non-null, so a config missing any one of them
        // throws rather than returning null.
        if (healthStatusRes.data?.temperature?.locationBreachConfig != null) {
            val locationBreachConfigBean = LocationBreachConfigBean().apply {
                this.distanceThresholdGte =
                    healthStatusRes.data?.temperature?.locationBreachConfig?.distanceThresholdGte!!
                this.maxBucketSize =
                    healthStatusRes.data?.temperature?.locationBreachConfig?.maxBucketSize!!
                this.maxTimeSpan = healthStatusRes.data?.temperature?.locationBreachConfig?.maxTimeSpan!!
            }
            return locationBreachConfigBean
        }

        return null
    }
}
