/*
 * Builds the football section of an activity upload from a stored workout session, following the
 * same steps as the dance builder. Formator.fillFootBallDetails sets the details and returns the
 * segment list plus a mutable log list. Each segment's football samples, loaded via
 * WorkoutSessionRepository, are split into chunks of 15. Each chunk becomes one TraqActivityLogs
 * entry holding its start time, step counts and heart rates. The list is attached to the details
 * only when some segment produced logs.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.Sample
import com.renvaria.coveaccess.activitysession.FootBallActivityDetails
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.utils.utility.AppUtils
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.min

class FootballActivityDetailsBuilder(
    private val entityWorkoutSession: EntityWorkoutSession,
    private val samples: List<Sample>,
    private val context: Context
) {

    suspend fun build(): FootBallActivityDetails {
        // Build the football details
        val footBallActivityDetails = FootBallActivityDetails()
        val (segList, footballLogs) = Formator.fillFootBallDetails(
            footBallActivityDetails,
            entityWorkoutSession,
            samples,
            context
        )

        // Get football logs

        if (segList.size > 0) {
            var footballLogsAvailable = false
            // session_id and every segment_id must be non-null, as !! throws otherwise.
            segList.forEach { seg->

                val footballSamples = WorkoutSessionRepository.getInstance(context)
                    .getFootBallSamples(
                        entityWorkoutSession.session_id!!,
                        seg.segment_id!!
                    )


                // Check if the samples are empty
                if (footballSamples?.isEmpty() == true || footballSamples == null){
                    // Moves on to the next segment. A segment without samples adds no log and does
                    // not set footballLogsAvailable.
                    return@forEach
                }

                val chunkSize = 15
                // For example, exactly 15 samples give ceil(1.0) = 1 log and 16 give 2. With 10
                // samples, the else branch gives 1 log.
                val numberOfLogs = if (footballSamples.size >= chunkSize) {
                    ceil(footballSamples.size.toDouble()/chunkSize).toInt()
                } else 1

                repeat(numberOfLogs) {idx ->
                    val log = TraqActivityLogs()
                    log.segmentId = seg.segment_id

                    val sampleIdx = idx * chunkSize
                    val timeStamp = footballSamples[sampleIdx].sampleData.timeStamp

                    // Create a calendar object to work with dates
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = footballSamples[sampleIdx].sampleData.timeStamp

                    // Only whole seconds survive this pattern, so the first sample's milliseconds
                    // are lost in startTime.
                    log.startTime =
                        AppUtils.formatDateUTC(calendar.time, "yyyy-MM-dd'T'HH:mm:ss")

                    val calStepValues = arrayListOf<Int>()
                    val hrValues = arrayListOf<Int>()

                    // With 10 samples, min(15, 10) - 1 = 9, so the single log holds indices 0-9
                    // and no index runs past the list.
                    val rangeEnd = min(sampleIdx + chunkSize, footballSamples.size) - 1
                    for (in_idx in sampleIdx..rangeEnd) {
                        val sample = footballSamples[in_idx].sampleData

                        calStepValues.add(footballSamples[in_idx].stepCount)
                        hrValues.add(sample.hr_value)
                    }

                    // timeSpan scales with the chunk's actual length, so a short final chunk gets
                    // a shorter span: 4 samples at rate 2 give 8.
                    log.timeSpan = calStepValues.size * entityWorkoutSession.steps_sampling_rate
                    log.stepValues = calStepValues
                    log.hrValues = hrValues

                    footballLogs.add(log)
                }
                footballLogsAvailable = true
            }

            if (footballLogsAvailable){
                footBallActivityDetails.traqActivityLogs = footballLogs
            }

        }

        return footBallActivityDetails
    }
}
