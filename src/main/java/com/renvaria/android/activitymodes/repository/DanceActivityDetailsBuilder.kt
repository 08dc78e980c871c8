/*
 * Builds the dance section of an activity upload from a stored workout session.
 * Formator.fillDanceDetails fills the details and returns the segment list and a mutable log list.
 * For each segment, the stored dance samples are loaded through WorkoutSessionRepository and cut
 * into chunks of 15. Each chunk becomes one TraqActivityLogs entry holding its start time, step
 * counts and heart rates. The log list is attached only if at least one segment had samples.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.entities.Sample
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.coveaccess.activitysession.DanceActivityDetails
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.utils.utility.AppUtils
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.min

class DanceActivityDetailsBuilder(
    private val entityWorkoutSession: EntityWorkoutSession,
    private val samples: List<Sample>,
    private val context: Context
) {

    suspend fun build(): DanceActivityDetails {
        // Build the dance details
        val danceDetails = DanceActivityDetails()
        // The second element is appended to below, so logs of every segment end up in one list, in
        // segment order.
        val (segList, danceLogs) = Formator.fillDanceDetails(
            danceDetails,
            entityWorkoutSession,
            samples,
            context
        )

        // Get dance logs

        if (segList.size > 0) {
            var danceLogsAvailable = false
            segList.forEach { seg ->

                val danceSamples =  WorkoutSessionRepository.getInstance(context)
                    .getDanceSamples(
                        entityWorkoutSession.session_id!!,
                        seg.segment_id!!
                    )

                // Check if the samples are empty
                if (danceSamples?.isEmpty() == true || danceSamples == null){
                    // Skips only this segment, so it adds no log and does not set
                    // danceLogsAvailable. session_id and segment_id must be non-null, as !! throws
                    // otherwise.
                    return@forEach
                }


                val chunkSize = 15
                // For example, 32 samples give ceil(32/15) = 3 logs covering indices 0-14, 15-29
                // and 30-31. A non-empty list under 15 samples gives one log.
                val numberOfLogs = if (danceSamples.size >= chunkSize) {
                    ceil(danceSamples.size.toDouble()/chunkSize).toInt()
                } else 1

                repeat(numberOfLogs) {idx ->
                    val log = TraqActivityLogs()
                    log.segmentId = seg.segment_id
                    val sampleIdx = idx * chunkSize
                    val timeStamp = danceSamples[sampleIdx].sampleData.timeStamp

                    // Create a calendar object to work with dates
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = danceSamples[sampleIdx].sampleData.timeStamp

                    // The pattern keeps whole seconds only, so the sub-second part of the chunk's
                    // first timestamp is dropped. DanceSamplesBuilder parses this same pattern
                    // back.
                    log.startTime =
                        AppUtils.formatDateUTC(calendar.time, "yyyy-MM-dd'T'HH:mm:ss")

                    val calStepValues = arrayListOf<Int>()
                    val hrValues = arrayListOf<Int>()

                    // Clamps the last chunk to the list end. For 32 samples and idx 2, min(45, 32)
                    // - 1 = 31, so that log holds 2 values.
                    val rangeEnd = min(sampleIdx + chunkSize, danceSamples.size) - 1
                    for (in_idx in sampleIdx..rangeEnd) {
                        val sample = danceSamples[in_idx].sampleData
                        calStepValues.add(danceSamples[in_idx].stepCount)
                        hrValues.add(sample.hr_value)
                    }

                    log.timeSpan = calStepValues.size * entityWorkoutSession.steps_sampling_rate
                    log.stepValues = calStepValues
                    log.hrValues = hrValues


                    danceLogs.add(log)
                }
                danceLogsAvailable = true

            }


            if (danceLogsAvailable){
                danceDetails.traqActivityLogs = danceLogs
            }

        }

        return danceDetails
    }
}
