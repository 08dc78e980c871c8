/*
 * Expands the traqActivityLogs of a PostActivitySessionDataRequest into WalkSample objects for the
 * given workout session. Logs are grouped by segment with Formator.groupLogsBySegment. Each log
 * yields one sample per index up to Formator.getMaxSampleCount, and Formator.fillSampleData copies
 * that index's values.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.android.activitymodes.database.entities.WalkSample
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.utils.utility.AppUtils
import java.util.ArrayList

class WalkSampleListBuilder(
    private val requestData: PostActivitySessionDataRequest?,
    private val workoutSession: EntityWorkoutSession
) {
    suspend fun build(): ArrayList<WalkSample> {
        val walkSampleList = ArrayList<WalkSample>()

        // A null request, missing walk details or an empty log list yields an empty result.
        if (requestData != null &&
            requestData.walkDetails?.traqActivityLogs != null &&
            requestData.walkDetails.traqActivityLogs.isNotEmpty()
        ) {
            val logsBySegment = Formator.groupLogsBySegment(requestData.walkDetails?.traqActivityLogs!!)

            // Segments are processed in ascending id order; logs within a segment keep the order
            // that groupLogsBySegment gives.
            logsBySegment.keys.sorted().forEach { segmentId ->
                logsBySegment[segmentId]?.forEach { activity ->
                    val maxSampleCount = Formator.getMaxSampleCount(activity)

                    for (chunkIndex in 0 until maxSampleCount) {
                        val sample = WalkSample().apply {
                            sess_id = workoutSession.session_id
                            seg_id = segmentId
                        }

                        val sampleData = SampleData().apply {
                            // The first sample takes the log's start time. Later ones add
                            // steps_sampling_rate seconds per index, so a rate of 5 puts index 3
                            // at the start plus 15000 ms.
                            timeStamp = if (chunkIndex == 0) {
                                AppUtils.parseDateUTC(activity.startTime, "yyyy-MM-dd'T'HH:mm:ss").time
                            } else {
                                AppUtils.parseDateUTC(activity.startTime, "yyyy-MM-dd'T'HH:mm:ss").time +
                                        (workoutSession.steps_sampling_rate * chunkIndex * 1000L)
                            }
                        }

                        // stepValues is indexed directly, so a log whose stepValues is shorter
                        // than getMaxSampleCount throws.
                        sample.stepCount = activity.stepValues[chunkIndex]
                        sample.sampleData = Formator.fillSampleData(activity, chunkIndex, sampleData)
                        walkSampleList.add(sample)
                    }
                }
            }
        }

        return walkSampleList
    }

}
