/*
 * Expands the cycling activity logs of an upload request into CyclingSample rows for one workout
 * session, reading cycleDetails. Logs are grouped by segment through Formator, segments are
 * processed in ascending id order, and each log yields one sample per index up to its maximum
 * sample count, timestamped from its start time and completed by Formator.fillSampleData.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.CyclingSample
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.utils.utility.AppUtils

class CyclingSamplesBuilder(
    private val requestData: PostActivitySessionDataRequest?,
    private val workoutSession: EntityWorkoutSession
) {

    fun build(): ArrayList<CyclingSample> {
        val samples = ArrayList<CyclingSample>()
        // A null request or absent or empty cycle logs return an empty list.
        if (requestData == null) {
            return samples
        }
        var logsList = requestData?.cycleDetails?.traqActivityLogs
        if (logsList == null || logsList.isEmpty()) {
            return samples
        }

        var segmentsMap = Formator.groupLogsBySegment(logsList)
        var segIds = segmentsMap.keys.toMutableList()
        segIds.sort()
        for (segId in segIds) {
            var list = segmentsMap.get(segId)
            if (list == null || list.isEmpty()) {
                continue
            }
            for (traqActivityLog in list) {
                // Null entries inside a segment's list are skipped and produce no samples.
                if (traqActivityLog == null) {
                    continue
                }
                var sampleCount = Formator.getMaxSampleCount(traqActivityLog)
                // A sample count of zero makes this range empty, so such a log adds nothing.
                for (i in 0..sampleCount - 1) {
                    val cyclingSample = CyclingSample()
                    cyclingSample.sess_id = workoutSession.session_id
                    cyclingSample.seg_id = segId
                    val sampleData = SampleData()
                    if (i == 0) {
                        sampleData.timeStamp = AppUtils.parseDateUTC(
                            traqActivityLog.startTime,
                            "yyyy-MM-dd'T'HH:mm:ss"
                        ).time
                    } else {
                        // Sample i sits i times the sampling rate in seconds after the log start;
                        // at rate 10, i = 2 adds 20000 ms. The i == 0 branch gives the same value
                        // as this formula with i = 0.
                        sampleData.timeStamp = AppUtils.parseDateUTC(
                            traqActivityLog.startTime,
                            "yyyy-MM-dd'T'HH:mm:ss"
                        ).time + (workoutSession.steps_sampling_rate * i * 1000L)
                    }
                    cyclingSample.stepCount = traqActivityLog.stepValues.get(i)
                    cyclingSample.sampleData = Formator.fillSampleData(traqActivityLog, i, sampleData)
                    samples.add(cyclingSample)
                }
            }
        }

        return samples
    }
}
