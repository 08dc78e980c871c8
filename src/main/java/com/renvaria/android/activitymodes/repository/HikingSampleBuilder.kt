/*
 * Turns the hiking traq activity logs of a PostActivitySessionDataRequest back into HikingSample
 * rows for one workout session, undoing HikingDetailsBuilder's chunking. Logs are grouped by
 * segment through Formator, and segments are handled in ascending id order. Each log then yields
 * one sample per index, holding the session id, the segment id, a timestamp and the step value at
 * that index. A missing request, missing hiking details or an empty log list give an empty list,
 * and null log entries are skipped.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.HikingSample
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.utils.utility.AppUtils

internal class HikingSampleBuilder(
    private val requestData: PostActivitySessionDataRequest?,
    private val workoutSession: EntityWorkoutSession
) {
    fun build(): ArrayList<HikingSample> {
        val hikingSamples = arrayListOf<HikingSample>()
        requestData?.hikingDetails?.traqActivityLogs?.takeIf { it.isNotEmpty() }?.let { traqActivityLogs ->
            val segmentedLogs = Formator.groupLogsBySegment(traqActivityLogs)
            // Sorted ids make the samples come out segment by segment in ascending order.
            val segmentIds = segmentedLogs.keys.toMutableList().sorted()
            segmentIds.forEach { segmentId ->
                segmentedLogs[segmentId]?.takeIf { it.isNotEmpty() }
                    ?.forEach { traqActivityLog ->
                        traqActivityLog ?: return@forEach
                        // The index runs up to Formator's sample count for the log, so a count of
                        // zero adds no rows for it.
                        for (index in 0 until Formator.getMaxSampleCount(traqActivityLog)) {
                            val hikingSample = HikingSample()
                            hikingSample.sess_id = workoutSession.session_id
                            hikingSample.seg_id = segmentId
                            val sampleData = SampleData()
                            // startTime is read as UTC in the pattern HikingDetailsBuilder writes,
                            // which has no milliseconds, so index 0 falls on a whole second.
                            if (index == 0) {
                                sampleData.timeStamp =
                                    AppUtils.parseDateUTC(
                                        traqActivityLog.startTime,
                                        "yyyy-MM-dd'T'HH:mm:ss"
                                    ).time
                            } else {
                                // The offset is index times steps_sampling_rate, added to the
                                // start in epoch millis. For example, rate 10 s and index 3 give
                                // start + 30000.
                                sampleData.timeStamp =
                                    AppUtils.parseDateUTC(
                                        traqActivityLog.startTime,
                                        "yyyy-MM-dd'T'HH:mm:ss"
                                    ).time + (index * workoutSession.steps_sampling_rate * 1000L)
                            }
                            hikingSample.stepCount =
                                traqActivityLog.stepValues[index]
                            // fillSampleData receives the index and the SampleData that already
                            // holds its timestamp, and the sample stores whatever it returns.
                            hikingSample.sampleData =
                                Formator.fillSampleData(traqActivityLog, index, sampleData)
                            hikingSamples.add(hikingSample)
                        }
                    }
            }
        }
        return hikingSamples
    }
}
