/*
 * Declares an empty class with no fields or methods.
 */
package com.renvaria.android.activitymodes.utils

class WorkoutDBHelper {
}
