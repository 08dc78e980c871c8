/*
 * Expands the yoga activity logs of one server session request into per-sample rows for a stored
 * workout session. Formator groups the logs by segment, segments are visited in ascending id
 * order, and Formator's count for each log sets how many samples it yields. Every sample carries
 * the session id, the segment id, a timestamp offset from the log start, a step count and filled
 * sample data.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.android.activitymodes.database.entities.YogaSample
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.utils.utility.AppUtils

internal class YogaSampleBuilder(
    private val requestData: PostActivitySessionDataRequest?,
    private val workoutSession: EntityWorkoutSession
) {

    fun build(): ArrayList<YogaSample> {
        val sampleList = ArrayList<YogaSample>()
        // A null request, missing yoga details or missing logs all give back an empty list.
        requestData?.yogaDetails?.traqActivityLogs?.let { logs ->
            if (logs.isNotEmpty()) {
                val segmentLogs = Formator.groupLogsBySegment(logs)
                // Sorting the keys orders the output by segment id, whatever the map's own
                // iteration order is.
                val segmentIds = segmentLogs.keys.sorted()

                for (segId in segmentIds) {
                    val segLogs = segmentLogs[segId]
                    if (!segLogs.isNullOrEmpty()) {
                        for (log in segLogs) {
                            log?.let { yogaLog ->
                                val maxsamplecount = Formator.getMaxSampleCount(yogaLog)
                                for (i in 0 until maxsamplecount) {
                                    val entitySample = YogaSample()
                                    entitySample.sess_id = workoutSession.session_id
                                    entitySample.seg_id = segId
                                    val data = SampleData()
                                    // The log's start time is parsed as UTC with this pattern, and
                                    // it is parsed again for every sample of the same log.
                                    val date = AppUtils.parseDateUTC(
                                        yogaLog.startTime,
                                        "yyyy-MM-dd'T'HH:mm:ss"
                                    )

                                    // Later samples are offset from the log start by the sampling rate
                                    if (i == 0) {
                                        data.setTimeStamp(date.time)
                                    } else {
                                        // For example, with a sampling rate of 60 s and a start
                                        // of T, sample 3 is stamped T + 180000.
                                        data.setTimeStamp(date.time + workoutSession.steps_sampling_rate * i * 1000L)
                                    }
                                    // Index i runs up to Formator's count, so stepValues needs at
                                    // least that many entries or this lookup throws.
                                    entitySample.stepCount = yogaLog.stepValues[i]


                                    entitySample.sampleData =
                                        Formator.fillSampleData(yogaLog, i, data)


                                    sampleList.add(entitySample)
                                }
                            }
                        }
                    }
                }
            }
        }
        return sampleList
    }
}
