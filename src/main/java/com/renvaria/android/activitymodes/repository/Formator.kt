package com.renvaria.android.activitymodes.repository

import android.content.Context

import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.RunSample
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.coveaccess.activitysession.RunWalkActivityDetails
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.utils.utility.AppUtils

import java.util.ArrayList
import java.util.Calendar
import kotlin.math.ceil

/**
 * Handles formatting of session data
 */
class Formator {
    /**
     * Builds a RunWalkActivityDetails whose activity logs split each segment's run samples into
     * slices of at most LOGS_GCF_LIMIT samples.
     */
    companion object {
        class TraqLogsBuilder(
            private val entityWorkoutSession: EntityWorkoutSession,
            private val samples: List<RepoSample>?,
            private val context: Context
        ) {

            companion object {
                private const val LOGS_GCF_LIMIT = 15
            }

            suspend fun build(): RunWalkActivityDetails {
                val traqRunWalkDetails = RunWalkActivityDetails()
                val pair = fillRunWalkDetails(traqRunWalkDetails, entityWorkoutSession, samples, context)
                val entSegmentList = pair.first
                val traqLogsList = pair.second
                var success = false
                if (entSegmentList.size > 0) {
                    for (segment in entSegmentList) {
                        val segmentId = segment.segment_id
                        // Throws if the session or segment id is null.
                        val runSamplesList = WorkoutSessionRepository.getInstance(context)
                            .getRunSamples(entityWorkoutSession.session_id!!, segmentId!!)
                        if (runSamplesList != null && runSamplesList.size > 0) {
                            var logsCount = 1
                            // Fewer than 15 samples stay one slice; otherwise the count rounds up,
                            // so 32 samples give 3 slices (0-14, 15-29, 30-31).
                            if (runSamplesList.size >= LOGS_GCF_LIMIT) {
                                val floatLogCount = runSamplesList.size / LOGS_GCF_LIMIT.toDouble()
                                logsCount = ceil(floatLogCount).toInt()
                            }
                            for (sliceIndex in 0..logsCount - 1) {
                                val traqActivityLogs = TraqActivityLogs()
                                traqActivityLogs.segmentId = segmentId
                                // sliceIndex * 15 is always below the sample count because
                                // logsCount is the rounded-up quotient.
                                val firstItem = runSamplesList[sliceIndex * LOGS_GCF_LIMIT]
                                val firstSampleDateTime = firstItem.sampleData.timeStamp
                                val calendar: Calendar = Calendar.getInstance()
                                calendar.setTimeInMillis(firstItem.sampleData.timeStamp);
                                // Second-precision UTC text, so milliseconds of the first sample
                                // are dropped and parsing it back yields a whole second.
                                traqActivityLogs.startTime = AppUtils.formatDateUTC(calendar.time, "yyyy-MM-dd'T'HH:mm:ss")
                                val coordinates = ArrayList<ArrayList<Double>>()
                                val distance = ArrayList<Int>()
                                val calories = ArrayList<Float>()
                                val steps = ArrayList<Int>()
                                val hr = ArrayList<Int>()
                                val speed = ArrayList<Float>()
                                var current = LOGS_GCF_LIMIT * sliceIndex
                                var nextRangeVal = current + LOGS_GCF_LIMIT

                                // the slice ends one before the next slice, or at the last sample
                                if (nextRangeVal < runSamplesList.size) {
                                    nextRangeVal = nextRangeVal - 1
                                } else {
                                    nextRangeVal = runSamplesList.size - 1
                                }
                                for (k in current..nextRangeVal) {
                                    val sampleData = runSamplesList[k].sampleData
                                    // Zero-valued coordinates, distance, calories and speed are
                                    // skipped, so those lists can be shorter than steps and hr,
                                    // which get one entry per sample.
                                    if (sampleData.latitude != 0.0 && sampleData.longitude != 0.0) {
                                        val coordinatesSet = ArrayList<Double>()
                                        coordinatesSet.add(sampleData.latitude)
                                        coordinatesSet.add(sampleData.longitude)
                                        coordinates.add(coordinatesSet)
                                    }
                                    if (sampleData.distance != 0) {
                                        distance.add(sampleData.distance)
                                    }
                                    if (sampleData.calories != 0.0f) {
                                        calories.add(sampleData.calories)
                                    }
                                    steps.add(runSamplesList[k].stepCount)
                                    hr.add(sampleData.hr_value)
                                    if (sampleData.speed_value != 0.0f) {
                                        speed.add(sampleData.speed_value)
                                    }
                                }
                                // Span is samples in the slice times steps_sampling_rate, e.g. 15
                                // samples at rate 2 gives 30.
                                traqActivityLogs.timeSpan = (steps.size * entityWorkoutSession.steps_sampling_rate)
                                if (coordinates.size > 0) {
                                    traqActivityLogs.coordinateValues = coordinates
                                }
                                if (distance.size > 0) {
                                    traqActivityLogs.distanceValues = distance
                                }
                                if (calories.size > 0) {
                                    traqActivityLogs.calorieValues = calories
                                }
                                traqActivityLogs.stepValues = steps
                                if (speed.size > 0) {
                                    traqActivityLogs.speedValues = speed
                                }
                                traqActivityLogs.hrValues = hr
                                traqLogsList.add(traqActivityLogs)
                            }
                            success = true
                        }
                    }
                }

                // Logs are attached only when at least one segment had stored run samples;
                // otherwise traqActivityLogs is left unset.
                if (success) {

                    traqRunWalkDetails.traqActivityLogs = traqLogsList
                }
                return traqRunWalkDetails
            }
        }

        /**
         * Expands uploaded activity logs back into RunSample rows, one per sample index, for the
         * given session.
         */
        class RunSampleExtractor(
            private val requestData: PostActivitySessionDataRequest?,
            private val workoutSession: EntityWorkoutSession
        ) {

            fun extract(): ArrayList<RunSample> {
                val runSampleList = ArrayList<RunSample>()
                if (requestData == null) {
                    return runSampleList
                }
                // A null request, null details, or a null or empty log list all yield an empty
                // result.
                val runDetails = requestData.runDetails ?: return runSampleList
                val logsAll = runDetails.traqActivityLogs ?: return runSampleList
                if (logsAll.isNullOrEmpty()) {
                    return runSampleList
                }

                // Extract all samples
                // Group logs by segment ID
                val segmentToLogsMap = groupLogsBySegment(logsAll)

                // Sort segments to maintain order
                val segmentIds = ArrayList(segmentToLogsMap.keys)
                // Segment ids are sorted ascending so samples come out grouped by segment in
                // order.
                segmentIds.sort()

                // Process each segment in order
                for (segmentId in segmentIds) {
                    val segmentLogs = segmentToLogsMap[segmentId]
                    if (segmentLogs.isNullOrEmpty()) continue

                    for (log in segmentLogs) {
                        if (log == null) continue

                        // Calculate samples for this segment
                        val maxCount = getMaxSampleCount(log)

                        // When maxCount is 0 the range is empty and the log adds no samples.
                        for (index in 0..(maxCount - 1)) {
                            val runSample = RunSample()
                            runSample.setSess_id(workoutSession.session_id)
                            runSample.setSeg_id(segmentId)
                            val sampleData = SampleData()
                            // Both branches parse the same start time; index 0 gets it unchanged.
                            if (index == 0) {
                                val startTime = AppUtils.parseDateUTC(
                                    log.startTime,
                                    "yyyy-MM-dd'T'HH:mm:ss"
                                )
                                val timeInMillis = startTime.time
                                sampleData.timeStamp = timeInMillis
                            } else {
                                val startTime = AppUtils.parseDateUTC(
                                    log.startTime,
                                    "yyyy-MM-dd'T'HH:mm:ss"
                                )
                                val timeInMillis = startTime.time
                                // steps_sampling_rate is added straight to the millisecond
                                // timestamp, so index 3 lands 3 × steps_sampling_rate ms after the
                                // start.
                                sampleData.timeStamp = timeInMillis + index *
                                        workoutSession.steps_sampling_rate
                            }
                            // stepValues must hold at least maxCount entries or this indexing
                            // throws.
                            runSample.setStepCount(log.stepValues[index])

                            val modifiedSampleData = getSampleData(log, index, sampleData)
                            runSample.setSampleData(modifiedSampleData)
                            runSampleList.add(runSample)
                        } //end log_count loop
                    } //end segment logs loop
                } //end segment list loop
                return runSampleList
            }
        }
    }
}
