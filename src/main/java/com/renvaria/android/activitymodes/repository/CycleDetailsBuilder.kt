/*
 * Builds a CycleActivityDetails for upload from a stored workout session.
 * Formator.fillCycleDetails fills the details from the session and the given samples and returns a
 * pair of segment list and activity log list. For each segment, the stored cycle samples are
 * loaded from WorkoutSessionRepository and cut into chunks of 15, each chunk becoming one
 * TraqActivityLogs with a start time, step and heart rate values and a time span. The log list is
 * attached to the details only when at least one segment produced chunks.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.entities.Sample
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.coveaccess.activitysession.CycleActivityDetails
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.utils.utility.AppUtils
import java.util.Calendar
import kotlin.math.ceil

class CycleDetailsBuilder(
    private val entityWorkoutSession: EntityWorkoutSession,
    private val samples: List<Sample>,
    private val context: Context
) {

    suspend fun build(): CycleActivityDetails {
        val cycleActivityDetails = CycleActivityDetails()

        val formatOutput = Formator.fillCycleDetails(
            cycleActivityDetails,
            entityWorkoutSession,
            samples,
            context
        )

        val segmentList = formatOutput.first
        val activityLogsList = formatOutput.second

        // With no segments the details are returned just as Formator filled them.
        if (segmentList.isEmpty()) {
            return cycleActivityDetails
        }
        var isActivityLogs = false
        segmentList.forEach {

            val list =
                WorkoutSessionRepository.getInstance(context).getCycleSamples(
                    entityWorkoutSession.session_id!!,
                    it.segment_id!!
                )
            if (list != null && list.size > 0) {
                var count = list.size

                // samples are split into chunks of 15 per activity log
                val outerLoopCount = if (count >= 15) {
                    // For 37 samples this gives ceil(2.47) = 3 chunks covering indices 0-14, 15-29
                    // and 30-36.
                    ceil(count / 15.0).toInt()
                } else {
                    1;
                }

                for (outer in 0..outerLoopCount - 1) {

                    val item = TraqActivityLogs()
                    item.segmentId = it.segment_id
                    val dateObj = Calendar.getInstance()
                    // Each chunk's start time is the timestamp of its first sample, formatted in
                    // UTC.
                    dateObj.timeInMillis =
                        list.get(15 * outer).sampleData.timeStamp
                    item.startTime = AppUtils.formatDateUTC(
                        dateObj.time,
                        "yyyy-MM-dd'T'HH:mm:ss"
                    )
                    var stepValues = ArrayList<Int>()
                    var hrValues = ArrayList<Int>()

                    var startIndex=(15*outer)
                    var endIndex=startIndex+15
                    // endIndex is inclusive: a full chunk ends at startIndex + 14, the last
                    // partial chunk at count - 1.
                    if(endIndex<count){
                        endIndex=startIndex+15
                        endIndex-=1
                    }else{
                        endIndex=count-1
                    }
                    for (index in startIndex..endIndex){
                        val data = list.get(index).sampleData
                        stepValues.add(list.get(index).stepCount)
                        hrValues.add(data.hr_value)
                    }

                    // Span is value count times sampling rate, so a 7-sample tail at rate 5 gives
                    // 35.
                    item.timeSpan = stepValues.size * entityWorkoutSession.steps_sampling_rate
                    item.stepValues = stepValues
                    item.hrValues = hrValues


                    activityLogsList.add(item)
                }
                isActivityLogs = true

            }

        }
        // The flag keeps fillCycleDetails' list from being assigned unless this loop added at
        // least one chunk.
        if (isActivityLogs) {
            cycleActivityDetails.traqActivityLogs = activityLogsList
        }

        return cycleActivityDetails
    }

}
