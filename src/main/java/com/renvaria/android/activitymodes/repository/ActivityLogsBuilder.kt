/*
 * Turns a stored walk or run session into a RunWalkActivityDetails. Formator.fillRunWalkDetails
 * fills the details and returns the session's segments plus a log list. For each segment, the walk
 * samples are read from WorkoutSessionRepository and cut into blocks of 15. Each block becomes one
 * TraqActivityLogs entry with its own start time and per-sample value lists. The log list is
 * attached only when at least one block was made.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.Sample
import com.renvaria.coveaccess.activitysession.ActivitiesSampleDetails
import com.renvaria.coveaccess.activitysession.RunWalkActivityDetails
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.utils.utility.AppUtils
import java.util.Calendar
import kotlin.math.ceil

class ActivityLogsBuilder(
    private val entityWorkoutSession: EntityWorkoutSession,
    private val samples: List<Sample>,
    private val context: Context
) {

    suspend fun build(): RunWalkActivityDetails {
        val runWalkActivityDetails = RunWalkActivityDetails()
        val pair = Formator.fillRunWalkDetails(
            runWalkActivityDetails,
            entityWorkoutSession,
            samples,
            context
        )
        // With no segment list, the details come back holding only what fillRunWalkDetails set,
        // and no logs are attached.
        val segmentList = pair.first ?: return runWalkActivityDetails
        val logs = pair.second

        var isValidLogs = false

        if (segmentList != null && segmentList.size > 0) {
            for (segment in segmentList) {

                // The non-null assertions throw if the session id or the segment id is null.
                val walkSampleList = WorkoutSessionRepository.getInstance(context).getWalkSamples(
                    entityWorkoutSession.session_id!!, segment.segment_id!!
                )
                if (walkSampleList != null && walkSampleList.size > 0) {

                    // Walk samples are sent in logs of at most 15 samples each
                    var totalChunks = 1

                    // Below 15 samples one block is enough; otherwise the count is rounded up, so
                    // 31 samples give ceil(31/15) = 3 blocks covering indices 0–14, 15–29 and 30.
                    if (walkSampleList.size >= 15) {
                        totalChunks = ceil(walkSampleList.size / 15.toDouble()).toInt()
                    }

                    for (i in 0..totalChunks - 1) {

                        val activity = TraqActivityLogs()
                        activity.segmentId = segment.segment_id

                        val firstRawLog = walkSampleList[15 * i]
                        firstRawLog.sampleData.timeStamp
                        val calendar = Calendar.getInstance()
                        // Each block's start time is the timestamp of its first sample, formatted
                        // as UTC to the second.
                        calendar.timeInMillis = walkSampleList[15 * i].sampleData!!.timeStamp
                        activity.startTime =
                            AppUtils.formatDateUTC(calendar.time, "yyyy-MM-dd'T'HH:mm:ss")

                        var coordinateList = arrayListOf<List<Double>>()
                        var distanceList = arrayListOf<Int>()
                        var calorieList = arrayListOf<Float>()
                        var stepList = arrayListOf<Int>()
                        var hrList = arrayListOf<Int>()
                        var speedList = arrayListOf<Float>()
                        // The block's last index is capped at the final sample, so with 31 samples
                        // block 2 runs from 30 to 30 rather than to 44.
                        val maxLimitChunksToAdd = 15 * i + 14
                        var maxChunksToAdd = maxLimitChunksToAdd
                        if (maxLimitChunksToAdd < walkSampleList.size) {
                            maxChunksToAdd = maxLimitChunksToAdd
                        } else {
                            maxChunksToAdd = walkSampleList.size - 1
                        }
                        if (15 * i <= maxChunksToAdd) {
                            for (j in 15 * i..maxChunksToAdd) {
                                val sampleData = walkSampleList[j].sampleData!!
                                // A coordinate is kept only if neither latitude nor longitude is
                                // 0.0. Zero distance, calories and speed are also dropped, so
                                // those lists can be shorter than stepValues.
                                if (sampleData.latitude != 0.0 && sampleData.longitude != 0.0) {
                                    val coordinate = arrayListOf<Double>(
                                        sampleData.latitude!!,
                                        sampleData!!.longitude!!
                                    )
                                    coordinateList.add(coordinate)
                                }
                                if (sampleData.distance != 0) {
                                    distanceList.add(sampleData.distance!!)
                                }
                                if (sampleData.calories != 0f) {
                                    calorieList.add(sampleData.calories!!)
                                }
                                // Steps and heart rate are added for every sample, giving one
                                // entry per sample in the block. A null step count or hr_value
                                // throws.
                                stepList.add(walkSampleList[j].stepCount!!)
                                hrList.add(sampleData.hr_value!!)
                                if (sampleData.speed_value != 0f) {
                                    speedList.add(sampleData.speed_value!!)
                                }
                            }
                        }
                        val interval = entityWorkoutSession.steps_sampling_rate
                        // The time span is the sample count times steps_sampling_rate; for
                        // example, 15 samples at a rate of 5 give 75.
                        activity.timeSpan = stepList.size * interval
                        // Empty optional lists are not assigned, which leaves those fields of the
                        // log at their defaults.
                        if (coordinateList != null && coordinateList.size > 0) {
                            activity.coordinateValues = coordinateList
                        }
                        if (distanceList != null && distanceList.size > 0) {
                            activity.distanceValues = distanceList
                        }
                        if (calorieList != null && calorieList.size > 0) {
                            activity.calorieValues = calorieList
                        }
                        activity.stepValues = stepList

                        if (speedList != null && speedList.size > 0) {
                            activity.speedValues = speedList
                        }
                        activity.hrValues = hrList

                        // Blocks from all segments go into the one list returned by
                        // fillRunWalkDetails, in segment order and then block order. The assertion
                        // throws if that list is null.
                        logs!!.add(activity!!)
                        isValidLogs = true
                    }
                }
            }
        }
        // If no segment had any samples, traqActivityLogs is not set, even when fillRunWalkDetails
        // returned a list.
        if (isValidLogs) {
            runWalkActivityDetails.traqActivityLogs = logs
        }
        return runWalkActivityDetails
    }
}
