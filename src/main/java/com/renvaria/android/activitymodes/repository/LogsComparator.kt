package com.renvaria.android.activitymodes.repository

import com.renvaria.coveaccess.activitysession.TraqActivityLogs

/**
 * Orders activity logs by start time ("yyyy-MM-dd'T'HH:mm:ss" UTC text sorts like the time);
 * logs without a start time come first.
 */
class LogsComparator : Comparator<TraqActivityLogs> {
    override fun compare(first: TraqActivityLogs, second: TraqActivityLogs): Int =
        compareValues(first.startTime, second.startTime)
}
