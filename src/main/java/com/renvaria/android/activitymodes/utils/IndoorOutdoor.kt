/*
 * Holds the two choices for setting: outdoor or indoor.
 */
package com.renvaria.android.activitymodes.utils

enum class IndoorOutdoor {
    OUTDOOR, INDOOR
}
