/*
 * Gives a plan one of three states: upcoming, ongoing, ended.
 */
package com.renvaria.android.activitymodes.utils

enum class PlanStatus {
    UPCOMING, ONGOING, ENDED
}
