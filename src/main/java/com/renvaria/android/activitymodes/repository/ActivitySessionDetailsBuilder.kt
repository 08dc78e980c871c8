/*
 * Converts a stored workout session and its per-segment step samples into a WorkoutActivityDetails
 * payload. Formator.fillWorkoutDetails fills the session-level fields and returns the segment list
 * plus a log list. build then loads each segment's samples from WorkoutSessionRepository and cuts
 * them into TraqActivityLogs of up to 15 consecutive samples. Each log carries a UTC start time,
 * step and heart-rate values, and a time span. SessionSampleBuilder performs the reverse
 * expansion.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context

import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.Sample
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSessionSegment
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.coveaccess.activitysession.WorkoutActivityDetails

import java.util.ArrayList
import java.util.Calendar

import com.renvaria.utils.utility.AppUtils

/**
 * Holds the session and samples handed to Formator; the per-segment samples themselves are
 * reloaded from the repository rather than read from samples.
 */
class ActivitySessionDetailsBuilder(
    val entityWorkoutSession: EntityWorkoutSession,
    val samples: List<Sample>,
    val context: Context
) {
     /**
      * Must run in a coroutine because the repository lookup suspends. session_id and each
      * segment_id must be non-null, or the !! operators throw. New logs are appended to the list
      * Formator returned. That list is attached only when at least one segment yielded samples;
      * otherwise traqActivityLogs stays as Formator left it.
      */
     suspend fun build(): WorkoutActivityDetails {
        val workoutActivityDetails = WorkoutActivityDetails()
        val result =
            Formator.fillWorkoutDetails(workoutActivityDetails, entityWorkoutSession, samples, context)
        val segments: List<EntityWorkoutSessionSegment> = result.first
        val activityLogs: ArrayList<TraqActivityLogs> = result.second

        if (segments != null && segments.size > 0) {
            var stepsAdded = false
            for (segment in segments) {
                val steps = WorkoutSessionRepository.getInstance(context).getWorkoutSamples(
                    entityWorkoutSession.session_id!!,
                    segment.segment_id!!
                )
                steps?.let { workoutStepsData ->
                    if (workoutStepsData != null && workoutStepsData.size > 0) {

                        // Split the samples into logs of at most 15 values each
                        val splitCount = if (workoutStepsData.size >= 15)
                            // Chunk count is the ceiling of size / 15, so 31 samples give
                            // ceil(2.07) = 3 logs. Any size below 15 gives a single log.
                            Math.ceil(workoutStepsData.size / 15.toDouble()).toInt()
                        else 1
                        for (a in 0..splitCount - 1) {
                            val activityTrackLogs = TraqActivityLogs()
                            activityTrackLogs.segmentId = segment.segment_id
                            // i is the first sample index of chunk a: 0, 15, 30 and so on.
                            var i = a * 15
                            val stratTime =
                                workoutStepsData.get(i).sampleData.timeStamp
                                var calendar = Calendar.getInstance()
                                calendar.timeInMillis = workoutStepsData.get(i).sampleData.timeStamp
                                // The pattern keeps only whole seconds and formats in UTC, so any
                                // milliseconds in the sample timestamp are dropped.
                                activityTrackLogs.startTime = AppUtils.formatDateUTC(
                                    calendar.time,
                                    "yyyy-MM-dd'T'HH:mm:ss"
                                )

                            val valueList = ArrayList<Int>()
                            val hrValueList = ArrayList<Int>()

                            // endPos becomes the inclusive last index, clamped to the list end.
                            // With 31 samples the chunks span 0–14, 15–29 and 30–30.
                            var endPos = i + 15
                            if (endPos < workoutStepsData.size) {
                                endPos = endPos - 1
                            } else {
                                endPos = workoutStepsData.size - 1
                            }
                            for (j in i..endPos) {
                                val sampleData: SampleData =
                                    workoutStepsData.get(j).sampleData
                                valueList.add(workoutStepsData.get(j).stepCount)
                                hrValueList.add(sampleData.hr_value)
                            }
                            // Span is sample count times the session sampling rate: 15 samples at
                            // rate 10 give 150, in the rate's unit.
                            activityTrackLogs.timeSpan =
                                valueList.size * entityWorkoutSession.steps_sampling_rate
                            activityTrackLogs.stepValues = valueList
                            activityTrackLogs.hrValues = hrValueList
                            activityLogs.add(activityTrackLogs)
                            stepsAdded = true
                            if (a == splitCount - 1) {
                                break
                            }
                        }
                    }
                }
            }
            if (stepsAdded) {
                workoutActivityDetails.traqActivityLogs = activityLogs
            }
        }
        return workoutActivityDetails
    }
}
