/*
 * Lists the twelve activity kinds, from walking to general workouts.
 */
package com.renvaria.android.activitymodes.utils

enum class ActivityMode {
    WALK, RUN, CYCLE, BADMINTON, FOOTBALL, TENNIS, YOGA, MEDITATION, DANCE, BASKETBALL, HIKING, WORKOUT
}
