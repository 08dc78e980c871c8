package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSessionSegment

/**
 * One segment row per segment id found in the request's activity logs (ids in ascending order),
 * all belonging to the given session. No request or no logs give an empty list.
 */
class SegmentsListBuilder(
    private val requestData: com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest?,
    private val workoutSession: EntityWorkoutSession
) {
    fun build(): java.util.ArrayList<EntityWorkoutSessionSegment> {
        val segments = java.util.ArrayList<EntityWorkoutSessionSegment>()
        val logs = requestData?.let { Formator.getActivitySampleDetails(it) }?.traqActivityLogs
        if (logs.isNullOrEmpty()) return segments
        for (segmentId in Formator.groupLogsBySegment(logs).keys.sorted()) {
            segments.add(EntityWorkoutSessionSegment().apply {
                session_id = workoutSession.session_id
                segment_id = segmentId
            })
        }
        return segments
    }
}
