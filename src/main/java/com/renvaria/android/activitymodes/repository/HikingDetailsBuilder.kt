/*
 * Packs a hiking session's stored samples into HikingActivityDetails for upload, the reverse of
 * what HikingSampleBuilder does. Formator.fillHikingDetails fills the details first and returns
 * the session's workout segments together with a log list. build then loads each segment's hiking
 * samples from WorkoutSessionRepository, cuts them into chunks of up to 15 and appends one
 * TraqActivityLogs per chunk. The log list is attached only if at least one segment had samples.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.Sample
import com.renvaria.coveaccess.activitysession.HikingActivityDetails
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.utils.utility.AppUtils
import java.util.Calendar
import kotlin.math.ceil

internal class HikingDetailsBuilder(
    private val entityWorkoutSession: EntityWorkoutSession,
    private val samples: List<Sample>,
    private val context: Context
) {
    suspend fun build(): HikingActivityDetails {
        val hikingActivityDetails = HikingActivityDetails()
        // The returned log list is appended to below, and anything it already holds stays ahead of
        // the new entries.
        val (workoutSegments, traqActivityLogs) = Formator.fillHikingDetails(
            hikingActivityDetails,
            entityWorkoutSession,
            samples,
            context
        )
        var isAnyLogEntries = false

        if (workoutSegments.isNotEmpty()) {
            workoutSegments.forEach {
                // session_id and segment_id are asserted non-null, so a session or segment without
                // an id throws here instead of being skipped.
                val hikingSamples =
                    WorkoutSessionRepository.getInstance(context)
                        .getHikingSamples(
                            entityWorkoutSession.session_id!!,
                            it.segment_id!!
                        )
                if (hikingSamples != null && hikingSamples.isNotEmpty()) {
                    // Split the samples into logs of at most 15 samples each
                    val forLoopCount = if (hikingSamples.size >= 15) {
                        (ceil((hikingSamples.size) / 15.0)).toInt()
                    } else {
                        1
                    }
                    val ends = forLoopCount - 1
                    if (ends >= 0)
                        for (i in 0..ends) {
                            val trqLogs = TraqActivityLogs()
                            trqLogs.segmentId = it.segment_id
                            var start = i * 15
                            hikingSamples[start].sampleData.timeStamp
                            val calendar = Calendar.getInstance()
                            calendar.timeInMillis = hikingSamples[start].sampleData.timeStamp
                            // The chunk's first timestamp becomes startTime in the pattern
                            // HikingSampleBuilder parses, so it comes back only to the second.
                            trqLogs.startTime =
                                AppUtils.formatDateUTC(
                                    calendar.time,
                                    "yyyy-MM-dd'T'HH:mm:ss"
                                )
                            val stepsDS = ArrayList<Int>()
                            val heatRate = ArrayList<Int>()
                            // end is inclusive. A full chunk ends at start + 14, and the last
                            // chunk stops at the final sample, so start 30 of 32 gives end 31.
                            val end = if (start + 15 < hikingSamples.size) (start + 15) - 1
                            else hikingSamples.size - 1
                            while (start <= end) {
                                val hikingSample = hikingSamples[start]
                                val sampleData = hikingSample.sampleData
                                stepsDS.add(hikingSamples[start].stepCount)
                                heatRate.add(sampleData.hr_value)
                                if (start == end)
                                    break
                                start++
                            }
                            // timeSpan is the sample count times steps_sampling_rate, so 15
                            // samples at rate 10 give 150.
                            trqLogs.timeSpan =
                                stepsDS.size * entityWorkoutSession.steps_sampling_rate
                            trqLogs.stepValues = stepsDS
                            trqLogs.hrValues = heatRate
                            traqActivityLogs.add(trqLogs)

                        }
                    isAnyLogEntries = true
                }

            }
        }
        // When no segment had samples, traqActivityLogs is not assigned here and keeps whatever
        // value the details already had.
        if (isAnyLogEntries)
            hikingActivityDetails.traqActivityLogs = traqActivityLogs
        return hikingActivityDetails
    }

}
