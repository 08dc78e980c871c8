package com.renvaria.android.fitnessbuddies.constants

/** Keys of the fitness-buddies notifications. */
object FitnessConstants {
    /** Tab of the fitness screen a notification opens. */
    const val EXTRA_FITNESS_TAB_POSITION = "EXTRA_FITNESS_TAB_POSITION"
}
