/*
 * Enumerates five possible statuses for a day's run, including rest.
 */
package com.renvaria.android.activitymodes.utils

enum class DailyRunStatus {
    MISSED, INCOMPLETE, ACHIEVED, OVERTRAINED, REST
}
