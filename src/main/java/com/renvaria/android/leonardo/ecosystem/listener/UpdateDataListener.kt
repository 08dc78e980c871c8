package com.renvaria.android.leonardo.ecosystem.listener

import com.renvaria.android.leonardo.ecosystem.model.GymSpaData

/**
 * What the gym/spa view model tells the list: each place found (onUpdate), whether none was found
 * (noData), then that the list is complete and which order the user asked for (onNotify).
 */
interface UpdateDataListener {
    fun noData(noData: Boolean)
    fun onNotify(filterType: String)
    fun onUpdate(gymSpaData: GymSpaData)
}
