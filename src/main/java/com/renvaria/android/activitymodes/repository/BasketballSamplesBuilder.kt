/*
 * Turns the basketball activity logs of an upload request into BasketBallSample rows for one
 * workout session. Formator groups the logs by segment, segments are walked in ascending id order,
 * and each log is expanded into one sample per index up to Formator's maximum sample count for it.
 * Each sample carries the session id, its segment id, a step value and a timestamp offset from the
 * log's start time, and Formator fills the rest of its SampleData.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.BasketBallSample
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.utils.utility.AppUtils

class BasketballSamplesBuilder(
    private val requestData: PostActivitySessionDataRequest?,
    private val workoutSession: EntityWorkoutSession
) {

    fun build(): ArrayList<BasketBallSample> {
        val samples = ArrayList<BasketBallSample>()
        // A null request, or one without basketball logs, yields an empty list rather than an
        // error.
        if (requestData == null) {
            return samples
        }
        var logsList = requestData?.basketballDetails?.traqActivityLogs
        if (logsList == null || logsList.isEmpty()) {
            return samples
        }

        var segmentsMap = Formator.groupLogsBySegment(logsList)
        var segIds = segmentsMap.keys.toMutableList()
        // Sorting the keys fixes the output order by segment id; logs within a segment keep the
        // order of the grouped list.
        segIds.sort()
        for (segId in segIds) {
            var list = segmentsMap.get(segId)
            if (list == null || list.isEmpty()) {
                continue
            }
            for (traqActivityLog in list) {
                if (traqActivityLog == null) {
                    continue
                }
                var sampleCount = Formator.getMaxSampleCount(traqActivityLog)
                for (i in 0..sampleCount - 1) {
                    val basketBallSample = BasketBallSample()
                    basketBallSample.sess_id = workoutSession.session_id
                    basketBallSample.seg_id = segId
                    val sampleData = SampleData()
                    if (i == 0) {
                        sampleData.timeStamp = AppUtils.parseDateUTC(
                            traqActivityLog.startTime,
                            "yyyy-MM-dd'T'HH:mm:ss"
                        ).time
                    } else {
                        // The offset is sampling rate times index in seconds, converted to
                        // milliseconds: with rate 5 and i = 3 the sample lands 15000 ms after the
                        // log's start.
                        sampleData.timeStamp = AppUtils.parseDateUTC(
                            traqActivityLog.startTime,
                            "yyyy-MM-dd'T'HH:mm:ss"
                        ).time + (workoutSession.steps_sampling_rate * i * 1000L)
                    }
                    basketBallSample.stepCount = traqActivityLog.stepValues.get(i)
                    basketBallSample.sampleData = Formator.fillSampleData(traqActivityLog, i, sampleData)
                    samples.add(basketBallSample)
                }
            }
        }

        return samples
    }
}
