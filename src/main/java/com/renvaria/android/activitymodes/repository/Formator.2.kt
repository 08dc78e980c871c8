package com.renvaria.android.activitymodes.repository

import android.content.Context

import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSessionSegment
import com.renvaria.android.activitymodes.database.entities.YogaSample
import com.renvaria.android.activitymodes.database.models.HeartRateZoneRanges
import com.renvaria.android.activitymodes.database.models.TimeSpentHeartRateZone
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.coveaccess.activitysession.YogaActivityDetails
import com.renvaria.utils.utility.AppUtils

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

class Formator {
    companion object {

        /**
         * Builds the yoga payload for one session by cutting each segment's stored samples into
         * logs of at most 15 entries.
         */
        object YogaLogsBuilder {
            suspend fun build(
                entityWorkoutSession: EntityWorkoutSession, samples: List<ActivitySample>, context: Context
            ): YogaActivityDetails {


                val yogaActivityDetails = YogaActivityDetails()

                val pair = fillYogaDetails(yogaActivityDetails, entityWorkoutSession, samples, context)


                val segments = pair.first
                val traqActivityDetailsList: ArrayList<TraqActivityLogs> = pair.second

                // With no segments, the details filled so far are returned without any logs.
                if (segments.isEmpty())
                    return yogaActivityDetails

                var isDataAvailable: Boolean = false
                for (segment: EntityWorkoutSessionSegment in segments) {
                    val yogaSamples: ArrayList<YogaSample>? =
                        WorkoutSessionRepository.getInstance(context)
                            .getYogaSamples(entityWorkoutSession.session_id!!, segment.segment_id!!)
                    if (yogaSamples != null && yogaSamples.size > 0) {

                        val maxSegmentSize = 15

                        // Split the samples into logs of at most 15 entries each
                        var samplesCount = if (yogaSamples.size >= maxSegmentSize) {
                            Math.ceil(yogaSamples.size.toDouble() / maxSegmentSize).toInt()
                        } else {
                            1
                        }

                        // With 32 samples, samplesCount is ceil(32/15) = 3, giving logs for
                        // indices 0-14, 15-29 and 30-31. Fewer than 15 samples always yields one
                        // log.
                        for (i in 0..samplesCount - 1) {
                            val traqActivityLogs = TraqActivityLogs()
                            traqActivityLogs.segmentId = segment.segment_id
                            val calendar = Calendar.getInstance()
                            // A log's start time is the timestamp of its first sample, written in
                            // UTC.
                            calendar.timeInMillis =
                                yogaSamples.get(i * 15).sampleData.timeStamp
                            traqActivityLogs.startTime =
                                AppUtils.formatDateUTC(
                                    calendar.time,
                                    "yyyy-MM-dd'T'HH:mm:ss"
                                )
                            var stepValues: ArrayList<Int?> = ArrayList<Int?>()
                            var hrValues: ArrayList<Int?> = ArrayList<Int?>()


                            var endIndex: Int
                            // Every chunk but the last ends 14 past its start. The last is clipped
                            // to the final sample, so it can be shorter.
                            if ((i * 15 + maxSegmentSize) < yogaSamples.size) {
                                endIndex = (i * 15) + maxSegmentSize - 1
                            } else {
                                endIndex = yogaSamples.size - 1
                            }

                            if ((i * 15) <= endIndex) {
                                for (j in (i * 15)..endIndex) {
                                    var yogaSample: YogaSample = yogaSamples.get(j)
                                    stepValues.add(yogaSample.let { it.stepCount })
                                    hrValues.add(yogaSample.let { it.sampleData.hr_value })
                                }
                            }


                            // The time span scales with the chunk's real length. For example, 2
                            // samples at a sampling rate of 60 give 120.
                            traqActivityLogs.timeSpan =
                                (stepValues.size) * (entityWorkoutSession.steps_sampling_rate)
                            traqActivityLogs.stepValues = stepValues
                            traqActivityLogs.hrValues = hrValues
                            traqActivityDetailsList.add(traqActivityLogs)
                            isDataAvailable = true
                        }
                    }
                }

                // Logs are attached only when at least one segment had samples. Otherwise any list
                // returned by fillYogaDetails is left off and the field keeps its default.
                if (isDataAvailable) {
                    yogaActivityDetails.traqActivityLogs = traqActivityDetailsList
                }


                return yogaActivityDetails
            }


        }


        object WorkoutSessionBuilder {
            suspend fun build(
                postActivitySession: PostActivitySessionDataRequest, macAddress: String
            ): EntityWorkoutSession {

                val activitySampleDetailsContent = getActivitySampleDetails(
                    postActivitySession)


                val workoutSession = EntityWorkoutSession()
                // The session is built from a request that already holds server data, so it is
                // marked as sent.
                workoutSession.isIssenttoserver = true
                // Both the session id and the client reference id come from the same clientRefId.
                workoutSession.session_id = postActivitySession.clientRefId
                workoutSession.client_ref_id = postActivitySession.clientRefId
                workoutSession.serialNo = macAddress
                // The session date is the start time parsed as UTC and then reformatted to a
                // day-only string.
                workoutSession.session_date = AppUtils.formatDate(
                    AppUtils.parseDateUTC(
                        postActivitySession.sessionStartDate,
                        "yyyy-MM-dd'T'HH:mm:ss"
                    ), "yyyy-MM-dd"
                )
                workoutSession.start_time = AppUtils.parseDateUTC(
                    postActivitySession.sessionStartDate,
                    "yyyy-MM-dd'T'HH:mm:ss"
                ).time

                workoutSession.end_time = AppUtils.parseDateUTC(
                    postActivitySession.sessionEndDate,
                    "yyyy-MM-dd'T'HH:mm:ss"
                ).time

                workoutSession.activity_type = postActivitySession.sessionType
                workoutSession.target = activitySampleDetailsContent?.targets?.get(0)?.value.toString()
                workoutSession.target_baseunit =
                    activitySampleDetailsContent?.targets?.get(0)?.baseUnit
                workoutSession.indoor_outdoor = activitySampleDetailsContent?.activitySite
                // This throws if the duration, total calories or average heart rate is missing.
                // Distance, max and min heart rate and sample rate are optional and keep the
                // entity defaults when absent.
                workoutSession.session_duration =
                    activitySampleDetailsContent!!.activityDuration!!

                // A single sample rate is used for both the step and heart-rate sampling rates.
                if (activitySampleDetailsContent.sampleRate != null) {
                    workoutSession.steps_sampling_rate = activitySampleDetailsContent.sampleRate!!
                    workoutSession.hr_sampling_rate = activitySampleDetailsContent.sampleRate!!
                }
                workoutSession.total_steps =
                    getTotalSteps(postActivitySession)
                workoutSession.total_calories =
                    activitySampleDetailsContent!!.totalCalories!!
                if (activitySampleDetailsContent.totalDistance != null)
                    workoutSession.total_distance =
                        activitySampleDetailsContent.totalDistance!!

                if (activitySampleDetailsContent.maxHr != null)
                    workoutSession.max_hr = activitySampleDetailsContent.maxHr!!
                if (activitySampleDetailsContent.minHr != null)
                    workoutSession.min_hr = activitySampleDetailsContent.minHr!!

                // Pace is computed only for a non-zero distance, which avoids dividing by zero.
                // For example, a duration of 1800 and a distance of 500000 give 360.
                if (activitySampleDetailsContent.totalDistance != null && activitySampleDetailsContent.totalDistance != 0) {
                    workoutSession.pace =
                        (activitySampleDetailsContent!!.activityDuration!! * 100000f) / activitySampleDetailsContent.totalDistance!!
                }
                workoutSession.avg_hr = activitySampleDetailsContent!!.avgHr!!
                workoutSession.session_place = postActivitySession.sessionPlace
                workoutSession.moodaftersession = postActivitySession.moodAfterSession
                val hrZoneRanges = postActivitySession.hrZoneRanges
                // Only emptiness is checked. Any non-empty list needs at least 6 entries, or
                // indexing throws.
                if (hrZoneRanges != null && !hrZoneRanges.isEmpty()) {
                    workoutSession.hrZoneRanges =
                        HeartRateZoneRanges(
                            hrZoneRanges[0].toInt(),
                            hrZoneRanges[1].toInt(),
                            hrZoneRanges[2].toInt(),
                            hrZoneRanges[3].toInt(),
                            hrZoneRanges[4].toInt(),
                            hrZoneRanges[5].toInt()
                        )
                }
                val hrZoneDurations: MutableList<Int?>? =
                    activitySampleDetailsContent.hrZoneDurations

                // Nulls are removed in place before indexing, so later values shift down. At least
                // 7 non-null values are needed, or the zone times stay unset.
                if (hrZoneDurations != null && !hrZoneDurations.isEmpty()) {
                    hrZoneDurations.removeAll(Collections.singleton(null))
                    if (hrZoneDurations.size > 6)
                        workoutSession.timespent_per_heartratezone =
                            TimeSpentHeartRateZone(
                                hrZoneDurations.get(0)!!,
                                hrZoneDurations.get(1)!!,
                                hrZoneDurations.get(2)!!,
                                hrZoneDurations.get(3)!!,
                                hrZoneDurations.get(4)!!,
                                hrZoneDurations.get(5)!!,
                                hrZoneDurations.get(6)!!
                            )
                }

                return workoutSession
            }

        }

    }

}
