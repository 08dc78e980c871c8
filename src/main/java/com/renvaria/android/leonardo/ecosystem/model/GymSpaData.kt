package com.renvaria.android.leonardo.ecosystem.model

/** One gym or spa near the user: [distance] in km from the user's position, [ratings] out of 5. */
data class GymSpaData(
    val name: String,
    val address: String,
    val ratings: Double,
    val distance: Double,
    val isOpenNow: Boolean
)
