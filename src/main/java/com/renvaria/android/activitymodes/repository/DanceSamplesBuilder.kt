/*
 * Turns the dance logs of an activity upload request back into DanceSample rows for a workout
 * session, reversing the chunking in DanceActivityDetailsBuilder. Logs are grouped by segment id,
 * and segments are walked in ascending id order. Each log expands into one sample per index; step
 * count and timestamp are set here and the rest is filled by Formator.fillSampleData. A null
 * request, missing dance details or an empty log list give an empty list.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.DanceSample
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.utils.utility.AppUtils
import java.util.Date

class DanceSamplesBuilder(
    private val requestData: PostActivitySessionDataRequest?,
    private val workoutSession: EntityWorkoutSession
) {

    fun build(): ArrayList<DanceSample> {

        val danceSamples = arrayListOf<DanceSample>()
        if (requestData != null) {

            val danceLogs = requestData.danceDetails?.traqActivityLogs
            if (danceLogs !=null && danceLogs.isNotEmpty()){
                val groupedLogs = Formator.groupLogsBySegment(danceLogs)
                val keys = groupedLogs.keys.toMutableList()
                // Sorting fixes the output order by segment id. Within a segment, the logs keep
                // the order the grouping gives them.
                keys.sort()
                keys.forEach {segId ->
                    val logsList = groupedLogs[segId]
                    if (logsList!=null && logsList.isNotEmpty()){
                        logsList.forEach { log->
                            if (log != null) {
                                // Every index below this count reads log.stepValues, so stepValues
                                // must hold at least that many entries or an
                                // IndexOutOfBoundsException is thrown.
                                val totalSampleCount = Formator.getMaxSampleCount(log)
                                for (idx in 0 until totalSampleCount){

                                    val danceSample = DanceSample()
                                    // session_id comes from the local session, not from the
                                    // request, so the rows attach to whichever session this
                                    // builder was given.
                                    danceSample.sess_id = workoutSession.session_id
                                    danceSample.seg_id = segId
                                    val sampleData = SampleData()
                                    if (idx==0){
                                        val date: Date = AppUtils.parseDateUTC(log.startTime, "yyyy-MM-dd'T'HH:mm:ss")
                                        sampleData.timeStamp = date.time
                                    } else {
                                        val date: Date = AppUtils.parseDateUTC(log.startTime, "yyyy-MM-dd'T'HH:mm:ss")
                                        // Each sample lies steps_sampling_rate seconds per
                                        // index after the log start. For example, rate 1 and
                                        // idx 3 give start + 3000. Index 0 is the start itself, so
                                        // both branches agree.
                                        sampleData.timeStamp = date.time + (workoutSession.steps_sampling_rate * idx * 1000L)
                                    }

                                    danceSample.stepCount = log.stepValues[idx]
                                    danceSample.sampleData = Formator.fillSampleData(log, idx, sampleData)

                                    danceSamples.add(danceSample)

                                }
                            }
                        }
                    }

                }
            }
        }

        return danceSamples
    }

}
