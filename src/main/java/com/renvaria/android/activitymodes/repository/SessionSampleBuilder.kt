/*
 * Rebuilds per-sample WorkoutSample rows from an uploaded PostActivitySessionDataRequest, undoing
 * the 15-value chunking done by ActivitySessionDetailsBuilder. Logs are grouped by segment through
 * Formator, visited in ascending segment-id order, and expanded one sample per index. Each sample
 * gets a timestamp derived from the log start time and the session sampling rate. Fields other
 * than the timestamp and step count are filled by Formator.fillSampleData.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.android.activitymodes.database.entities.WorkoutSample
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.utils.utility.AppUtils

import java.util.ArrayList
import java.util.Collections

/**
 * A null request, null workout details or empty log list all yield an empty result rather than an
 * error.
 */
class SessionSampleBuilder(requestData: PostActivitySessionDataRequest?, workoutSession: EntityWorkoutSession) {
    var requestData: PostActivitySessionDataRequest? = null
    val workoutSession: EntityWorkoutSession

    init {
        this.requestData = requestData
        this.workoutSession = workoutSession
    }

    fun build(): ArrayList<WorkoutSample>  {
        val workoutSamples = ArrayList<WorkoutSample>()
        if ((requestData != null) && (requestData!!.workoutDetails != null) && requestData!!.workoutDetails!!.traqActivityLogs != null){
            if (requestData!!.workoutDetails!!.traqActivityLogs!!.isNotEmpty()) {
                val mapSegmentPayloads =
                    Formator.groupLogsBySegment(requestData!!.workoutDetails!!.traqActivityLogs!!)
                // Sorting the keys makes the output ordered by segment id; within a segment, logs
                // keep their list order.
                val keys = mapSegmentPayloads.keys.toMutableList()
                Collections.sort(keys)
                for (segId in keys){
                    val segmentPayloadList =
                        mapSegmentPayloads[segId]
                    if (!segmentPayloadList.isNullOrEmpty()) {
                        for (segmentPayload in segmentPayloadList) {
                            if (segmentPayload == null) {
                                continue
                            }
                            // stepValues must hold at least this many entries, or get(index) below
                            // throws.
                            var sampleCount = Formator.getMaxSampleCount(segmentPayload)

                            // Expand the log back into one sample per step value
                            for (index in 0..sampleCount - 1) {
                                val workoutSample = WorkoutSample()
                                workoutSample.sess_id = workoutSession.session_id
                                workoutSample.seg_id = segId
                                val sampleData = SampleData()
                                // The start string has only second precision, so reconstructed
                                // timestamps always fall on whole seconds.
                                if (index == 0)
                               sampleData.timeStamp  = AppUtils.parseDateUTC(segmentPayload.startTime, "yyyy-MM-dd'T'HH:mm:ss").time
                                else {
                                    // Each later sample is offset from the log start by
                                    // steps_sampling_rate per index: index 3 gets start + 3 ×
                                    // rate seconds.
                                    sampleData.timeStamp = AppUtils.parseDateUTC(segmentPayload.startTime, "yyyy-MM-dd'T'HH:mm:ss").time +
                                            (workoutSession.steps_sampling_rate * index * 1000L)
                                }
                                // A log whose stepValues is null throws here.
                                workoutSample.stepCount = segmentPayload.stepValues!!.get(index)
                                // The index is passed so Formator can pick the matching entry from
                                // the log's other value lists.
                                workoutSample.sampleData = Formator.fillSampleData(segmentPayload, index, sampleData)
                                workoutSamples.add(workoutSample)
                            }
                        }
                    }
                }
            }
        }
        // Samples across all segments come back in one flat list, possibly empty.
        return workoutSamples

    }

}
