/*
 * Converts workout sessions between the stored form (EntityWorkoutSession, its segments and
 * per-sport sample rows) and the PostActivitySessionDataRequest shape with its per-sport details
 * objects. Going out, a create*Details call runs a builder on Dispatchers.IO. Builders such as
 * TraqLogsBuilder and YogaLogsBuilder first call the matching fill*Details, which copies the
 * session totals into the details object and returns the session's segments with an empty log
 * list. They then read each segment's samples from WorkoutSessionRepository and cut them into
 * TraqActivityLogs of at most 15 samples. Coming in, WorkoutSessionBuilder rebuilds the session
 * entity from a request, and the get*SampleList calls expand the request's logs back into sample
 * rows, RunSampleExtractor doing so with groupLogsBySegment, getMaxSampleCount and fillSampleData;
 * getBaseUnits, getDeviceSpecificParams and getOtherParams fill the remaining request parts from
 * the session type and the latest stored profile.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.BASEUNIT
import com.renvaria.android.activitymodes.database.entities.BadmintonSample
import com.renvaria.android.activitymodes.database.entities.BasketBallSample
import com.renvaria.android.activitymodes.database.entities.CyclingSample
import com.renvaria.android.activitymodes.database.entities.DanceSample
import com.renvaria.android.activitymodes.database.entities.EntityPreparationActivity
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSessionSegment
import com.renvaria.android.activitymodes.database.entities.FootballSample
import com.renvaria.android.activitymodes.database.entities.HikingSample
import com.renvaria.android.activitymodes.database.entities.RunSample
import com.renvaria.android.activitymodes.database.entities.Sample
import com.renvaria.android.activitymodes.database.entities.SampleData
import com.renvaria.android.activitymodes.database.entities.TennisSample
import com.renvaria.android.activitymodes.database.entities.WalkSample
import com.renvaria.android.activitymodes.database.entities.WorkoutSample
import com.renvaria.android.activitymodes.database.entities.YogaSample
import com.renvaria.android.activitymodes.database.models.HeartRateZoneRanges
import com.renvaria.android.activitymodes.database.models.TimeSpentHeartRateZone
import com.renvaria.android.activitymodes.utils.WorkoutUtils
import com.renvaria.coveaccess.activitysession.ActivitiesSampleDetails
import com.renvaria.coveaccess.activitysession.BadmintonActivityDetails
import com.renvaria.coveaccess.activitysession.BaseUnits
import com.renvaria.coveaccess.activitysession.BasketBallActivityDetails
import com.renvaria.coveaccess.activitysession.CycleActivityDetails
import com.renvaria.coveaccess.activitysession.DanceActivityDetails
import com.renvaria.coveaccess.activitysession.DeviceSpecificParams
import com.renvaria.coveaccess.activitysession.FootBallActivityDetails
import com.renvaria.coveaccess.activitysession.HikingActivityDetails
import com.renvaria.coveaccess.activitysession.MeditationActivityDetails
import com.renvaria.coveaccess.activitysession.OtherParams
import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest
import com.renvaria.coveaccess.activitysession.RunWalkActivityDetails
import com.renvaria.coveaccess.activitysession.Target
import com.renvaria.coveaccess.activitysession.TennisActivityDetails
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.coveaccess.activitysession.WorkoutActivityDetails
import com.renvaria.coveaccess.activitysession.YogaActivityDetails
import com.renvaria.coveaccess.fitness.ActivityCode
import com.renvaria.coveaccess.fitness.ActivityType
import com.renvaria.coveaccess.model.server.SCurrentPreparationPlanRes
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.profile.entities.EntityProfile
import com.renvaria.utils.utility.AppUtils
import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles formatting of session data.
 * Converters between stored workout sessions and the activity session request. Every function that
 * returns a builder result runs it on Dispatchers.IO, so callers on the main dispatcher can await
 * it without blocking.
 */
class Formator {
    /**
     * All members live in the companion, so callers reach them as Formator.name. The companion
     * declares no properties, so nothing here carries state from one call to the next; the nested
     * builders hold only what their constructors receive.
     */
    companion object {
        /**
         * Builds the run/walk details for one stored session. fillRunWalkDetails copies the totals
         * and fetches the session's segments. Then the run samples of each segment are read from
         * the repository and sliced into logs. The samples constructor argument only reaches
         * fillRunWalkDetails, where it sets sampleCount.
         */
        class TraqLogsBuilder(
            private val entityWorkoutSession: EntityWorkoutSession,
            private val samples: List<Sample>,
            private val context: Context
        ) {

            companion object {
                /**
                 * Largest number of samples packed into one TraqActivityLogs. A segment with 31
                 * run samples becomes three logs holding 15, 15 and 1 samples.
                 */
                private const val LOGS_GCF_LIMIT = 15
            }

            /**
             * The returned details always carry the totals from fillRunWalkDetails.
             * traqActivityLogs is assigned only when at least one segment had run samples;
             * otherwise that field keeps whatever a fresh RunWalkActivityDetails holds.
             */
            suspend fun build(): RunWalkActivityDetails {
                val traqRunWalkDetails = RunWalkActivityDetails()
                // fillRunWalkDetails mutates traqRunWalkDetails in place and returns the stored
                // segments paired with an empty list; this method appends every log it builds to
                // that list.
                val pair = fillRunWalkDetails(traqRunWalkDetails, entityWorkoutSession, samples, context)
                val entSegmentList = pair.first
                val traqLogsList = pair.second
                var success = false
                // With no stored segments, no repository reads happen, success stays false and the
                // details go back without logs.
                if (entSegmentList.size > 0) {
                    for (segment in entSegmentList) {
                        val segmentId = segment.segment_id
                        // Both ids are forced with !!, so a session with a null session_id or a
                        // segment with a null segment_id throws NullPointerException instead of
                        // being skipped.
                        val runSamplesList = WorkoutSessionRepository.getInstance(context)
                            .getRunSamples(entityWorkoutSession.session_id!!, segmentId!!)
                        // A segment whose sample query gives null or an empty list adds no logs.
                        // It does not reset success when an earlier segment already set it.
                        if (runSamplesList != null && runSamplesList.size > 0) {
                            var logsCount = 1
                            // Below the limit there is exactly one log. From 15 samples up, the
                            // count is ceil(size / 15): 15 samples give 1, 30 give 2 and 31 give
                            // 3. That keeps every slice start index below the list size.
                            if (runSamplesList.size >= LOGS_GCF_LIMIT) {
                                val floatLogCount = runSamplesList.size / LOGS_GCF_LIMIT.toDouble()
                                logsCount = ceil(floatLogCount).toInt()
                            }
                            for (sliceIndex in 0..logsCount - 1) {
                                val traqActivityLogs = TraqActivityLogs()
                                traqActivityLogs.segmentId = segmentId
                                // The slice starts at sliceIndex × 15, so slice 2 of a 31-sample
                                // segment starts at index 30. Its timestamp becomes the log
                                // startTime.
                                val firstItem = runSamplesList[sliceIndex * LOGS_GCF_LIMIT]
                                val firstSampleDateTime = firstItem.sampleData.timeStamp
                                // The Calendar only turns the epoch milliseconds into a Date for
                                // formatting. The pattern carries no zone suffix, and
                                // RunSampleExtractor and WorkoutSessionBuilder parse the same
                                // pattern back with parseDateUTC.
                                val calendar: Calendar = Calendar.getInstance()
                                calendar.setTimeInMillis(firstItem.sampleData.timeStamp);
                                traqActivityLogs.startTime = AppUtils.formatDateUTC(calendar.time, "yyyy-MM-dd'T'HH:mm:ss")
                                val coordinates = ArrayList<List<Double>>()
                                val distance = ArrayList<Int>()
                                val calories = ArrayList<Float>()
                                val steps = ArrayList<Int>()
                                val hr = ArrayList<Int>()
                                val speed = ArrayList<Float>()
                                // Slice bounds are inclusive. For 31 samples, slice 1 starts with
                                // current 15 and nextRangeVal 30, which the check below lowers to
                                // 29; slice 2 has current 30 and nextRangeVal 45, which is capped
                                // to 30.
                                var current = LOGS_GCF_LIMIT * sliceIndex
                                var nextRangeVal = current + LOGS_GCF_LIMIT

                                // the slice ends one before the next slice, or at the last sample
                                if (nextRangeVal < runSamplesList.size) {
                                    // Lowering by one keeps the end inclusive without overlapping
                                    // the next slice's first sample.
                                    nextRangeVal = nextRangeVal - 1
                                } else {
                                    // The last slice ends at the final sample, so it may hold
                                    // fewer than 15 entries.
                                    nextRangeVal = runSamplesList.size - 1
                                }
                                for (k in current..nextRangeVal) {
                                    val sampleData = runSamplesList[k].sampleData
                                    // A zero latitude and a zero longitude mean no coordinate, and
                                    // the pair is skipped. The same zero test drops distance,
                                    // calorie and speed entries, so those lists can be shorter
                                    // than stepValues and their positions need not match step
                                    // positions.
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
                                    // Steps and heart rate are added for every sample, zeros
                                    // included, so both lists are exactly as long as the slice.
                                    steps.add(runSamplesList[k].stepCount)
                                    hr.add(sampleData.hr_value)
                                    if (sampleData.speed_value != 0.0f) {
                                        speed.add(sampleData.speed_value)
                                    }
                                }
                                // timeSpan is sample count times steps_sampling_rate. A full slice
                                // of 15 at a rate of 2 gives 30, and the single-sample last slice
                                // gives 2.
                                traqActivityLogs.timeSpan = (steps.size * entityWorkoutSession.steps_sampling_rate)
                                // Optional value lists are assigned only when non-empty, so a log
                                // without GPS data leaves coordinateValues at the default of a
                                // fresh TraqActivityLogs.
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
                                // Logs are appended in segment order and, within a segment, in
                                // slice order, so the request lists them chronologically when the
                                // repository returns samples in time order.
                                traqLogsList.add(traqActivityLogs)
                            }
                            // success marks that at least one segment produced logs; it decides
                            // below whether the collected list is attached at all.
                            success = true
                        }
                    }
                }

                if (success) {

                    // The list attached here is the one returned by fillRunWalkDetails, now
                    // holding every log built above.
                    traqRunWalkDetails.traqActivityLogs = traqLogsList
                }
                return traqRunWalkDetails
            }
        }

        /**
         * Rebuilds RunSample rows from a request's runDetails.traqActivityLogs, which reverses the
         * slicing done by TraqLogsBuilder. Every sample row gets the session id of workoutSession
         * and the segment id under which its log was grouped.
         */
        class RunSampleExtractor(
            private val requestData: PostActivitySessionDataRequest?,
            private val workoutSession: EntityWorkoutSession
        ) {

            /**
             * Returns an empty list when the request, its runDetails or its traqActivityLogs is
             * null. Otherwise it returns one RunSample per value index of each log.
             */
            fun extract(): ArrayList<RunSample> {
                val runSampleList = ArrayList<RunSample>()
                if (requestData == null) {
                    return runSampleList
                }
                // The elvis returns end extraction early without throwing when the request has no
                // run part.
                val runDetails = requestData.runDetails ?: return runSampleList
                val logsAll = runDetails.traqActivityLogs ?: return runSampleList
                // After the elvis above the list is not null here, so this check ends extraction
                // for an empty log list.
                if (logsAll.isNullOrEmpty()) {
                    return runSampleList
                }

                // Extract all samples
                // Group logs by segment ID
                val segmentToLogsMap = groupLogsBySegment(logsAll)

                // Sort segments to maintain order
                val segmentIds = ArrayList(segmentToLogsMap.keys)
                // Segment ids are Strings, so the sort is lexicographic. "10" comes before "9",
                // and a start-time id made by groupLogsBySegment sorts among real ids by its
                // digits.
                segmentIds.sort()

                // Process each segment in order
                for (segmentId in segmentIds) {
                    // Every key came from the map itself, so the lookup finds a list. The check
                    // only guards against a null or empty value.
                    val segmentLogs = segmentToLogsMap[segmentId]
                    if (segmentLogs.isNullOrEmpty()) continue

                    // Within a segment, logs keep the order set by LogsComparator in
                    // groupLogsBySegment.
                    for (log in segmentLogs) {
                        if (log == null) continue

                        // Calculate samples for this segment
                        val maxCount = getMaxSampleCount(log)

                        // Indices run 0 to maxCount − 1. When a log has no step, heart rate or
                        // coordinate values, maxCount is 0, the range 0..-1 is empty and the log
                        // adds no samples.
                        for (index in 0..(maxCount - 1)) {
                            val runSample = RunSample()
                            // sess_id comes from the target session, not from the log, so every
                            // row returned belongs to workoutSession whatever the request carried.
                            runSample.sess_id = workoutSession.session_id
                            // seg_id is the grouping key, which is the log's own segmentId or, for
                            // a log without one, the start-time id written by groupLogsBySegment.
                            runSample.seg_id = segmentId
                            val sampleData = SampleData()
                            // Index 0 takes the log start time as parsed. It is parsed with the
                            // pattern that TraqLogsBuilder writes, and a startTime in any other
                            // layout makes parseDateUTC fail.
                            if (index == 0) {
                                val startTime = AppUtils.parseDateUTC(
                                    log.startTime,
                                    "yyyy-MM-dd'T'HH:mm:ss"
                                )
                                // timeStamp holds epoch milliseconds, the same unit
                                // TraqLogsBuilder read from sampleData.timeStamp when it formatted
                                // startTime.
                                val timeInMillis = startTime.time
                                sampleData.timeStamp = timeInMillis
                            } else {
                                val startTime = AppUtils.parseDateUTC(
                                    log.startTime,
                                    "yyyy-MM-dd'T'HH:mm:ss"
                                )
                                val timeInMillis = startTime.time
                                // steps_sampling_rate is in seconds, so index 3 lands
                                // 3 × steps_sampling_rate s after the start.
                                sampleData.timeStamp = timeInMillis + index *
                                        workoutSession.steps_sampling_rate * 1000L
                            }
                            // stepValues is read at every index up to maxCount − 1 with no bound
                            // check, so each log must carry at least as many step values as its
                            // longest heart rate or coordinate list.
                            runSample.stepCount = log.stepValues[index]

                            // fillSampleData writes each remaining field only where its list
                            // reaches this index. Otherwise the field keeps the value of the fresh
                            // SampleData created above.
                            val modifiedSampleData = fillSampleData(log, index, sampleData)
                            runSample.sampleData = modifiedSampleData
                            // Rows are appended by segment order, then log order, then index, so
                            // the returned list follows the order of the sorted logs.
                            runSampleList.add(runSample)
                        } //end log_count loop
                    } //end segment logs loop
                } //end segment list loop
                return runSampleList
            }
        }


        /**
         * Yoga counterpart of TraqLogsBuilder. It is an object, not a class, so the session,
         * samples and context are passed to build on each call. Its logs carry only step and heart
         * rate values.
         */
        object YogaLogsBuilder {
            suspend fun build(
                entityWorkoutSession: EntityWorkoutSession, samples: List<Sample>, context: Context
            ): YogaActivityDetails {


                val yogaActivityDetails = YogaActivityDetails()

                // fillYogaDetails sets the totals on yogaActivityDetails in place and returns the
                // session segments with an empty log list, which is filled below.
                val pair = fillYogaDetails(yogaActivityDetails, entityWorkoutSession, samples, context)


                val segments = pair.first
                val traqActivityDetailsList: ArrayList<TraqActivityLogs> = pair.second

                // Without stored segments the details are returned with totals only and no
                // repository sample reads.
                if (segments.isEmpty())
                    return yogaActivityDetails

                var isDataAvailable: Boolean = false
                // Each segment's yoga samples are read separately; session_id and segment_id are
                // forced with !!, so either one being null throws here.
                for (segment: EntityWorkoutSessionSegment in segments) {
                    val yogaSamples: ArrayList<YogaSample>? =
                        WorkoutSessionRepository.getInstance(context)
                            .getYogaSamples(entityWorkoutSession.session_id!!, segment.segment_id!!)
                    // A segment with null or no yoga samples contributes no logs.
                    if (yogaSamples != null && yogaSamples.size > 0) {

                        // Slice size, same as LOGS_GCF_LIMIT. With 40 samples the count below is
                        // ceil(40 / 15) = 3, giving logs of 15, 15 and 10 samples; below 15
                        // samples there is one log.
                        val maxSegmentSize = 15

                        // Split the samples into logs of at most 15 entries each
                        var samplesCount = if (yogaSamples.size >= maxSegmentSize) {
                            Math.ceil(yogaSamples.size.toDouble() / maxSegmentSize).toInt()
                        } else {
                            1
                        }

                        for (i in 0..samplesCount - 1) {
                            val traqActivityLogs = TraqActivityLogs()
                            traqActivityLogs.segmentId = segment.segment_id
                            val calendar = Calendar.getInstance()
                            // The start time comes from the slice's first sample, at index i × 15,
                            // and is formatted in the same UTC pattern the run logs use.
                            calendar.timeInMillis =
                                yogaSamples.get(i * maxSegmentSize).sampleData.timeStamp
                            traqActivityLogs.startTime =
                                AppUtils.formatDateUTC(
                                    calendar.time,
                                    "yyyy-MM-dd'T'HH:mm:ss"
                                )
                            var stepValues: ArrayList<Int?> = ArrayList<Int?>()
                            var hrValues: ArrayList<Int?> = ArrayList<Int?>()


                            var endIndex: Int
                            // endIndex is inclusive. For the third slice of 40 samples, 30 + 15 =
                            // 45 is not below 40, so endIndex becomes 39.
                            if ((i * maxSegmentSize + maxSegmentSize) < yogaSamples.size) {
                                endIndex = (i * maxSegmentSize) + maxSegmentSize - 1
                            } else {
                                endIndex = yogaSamples.size - 1
                            }

                            if ((i * maxSegmentSize) <= endIndex) {
                                for (j in (i * maxSegmentSize)..endIndex) {
                                    var yogaSample: YogaSample = yogaSamples.get(j)
                                    // Steps and heart rate are taken from every sample, zeros
                                    // included, so both lists match the slice length.
                                    stepValues.add(yogaSample.let { it.stepCount })
                                    hrValues.add(yogaSample.let { it.sampleData.hr_value })
                                }
                            }


                            // Same rule as for run logs: with 10 samples and steps_sampling_rate
                            // 2, timeSpan is 20.
                            traqActivityLogs.timeSpan =
                                (stepValues.size) * (entityWorkoutSession.steps_sampling_rate)
                            traqActivityLogs.stepValues = stepValues
                            traqActivityLogs.hrValues = hrValues
                            traqActivityDetailsList.add(traqActivityLogs)
                            // The flag is set per built log. It turns true as soon as any segment
                            // yields one.
                            isDataAvailable = true
                        }
                    }
                }

                if (isDataAvailable) {
                    // The attached list is the one fillYogaDetails returned, now holding every log
                    // built above.
                    yogaActivityDetails.traqActivityLogs = traqActivityDetailsList
                }


                return yogaActivityDetails
            }


        }


        /**
         * Creates an EntityWorkoutSession from a received request. The session is marked as
         * already sent, and both session_id and client_ref_id take the request's clientRefId. The
         * per-sport details chosen by sessionType supply the durations, totals and heart rate
         * figures.
         */
        object WorkoutSessionBuilder {
            suspend fun build(
                postActivitySession: PostActivitySessionDataRequest, macAddress: String
            ): EntityWorkoutSession {

                // Picks the details object matching sessionType. For an unrecognized type it is
                // null, and the !! on activityDuration below throws NullPointerException.
                val activitySampleDetailsContent = getActivitySampleDetails(
                    postActivitySession)


                val workoutSession = EntityWorkoutSession()
                workoutSession.isIssenttoserver = true
                workoutSession.session_id = postActivitySession.clientRefId
                workoutSession.client_ref_id = postActivitySession.clientRefId
                // serialNo receives the macAddress argument; getWorkoutSessionEntity passes ""
                // when the caller gives null.
                workoutSession.serialNo = macAddress
                // session_date is the start time parsed as UTC and re-formatted to a yyyy-MM-dd
                // day by AppUtils.formatDate.
                workoutSession.session_date = AppUtils.formatDate(
                    AppUtils.parseDateUTC(
                        postActivitySession.sessionStartDate,
                        "yyyy-MM-dd'T'HH:mm:ss"
                    ), "yyyy-MM-dd"
                )
                // start_time and end_time are epoch milliseconds parsed from the request's UTC
                // strings. A string not matching the pattern makes parseDateUTC fail, and the
                // session is not built.
                workoutSession.start_time = AppUtils.parseDateUTC(
                    postActivitySession.sessionStartDate,
                    "yyyy-MM-dd'T'HH:mm:ss"
                ).time

                workoutSession.end_time = AppUtils.parseDateUTC(
                    postActivitySession.sessionEndDate,
                    "yyyy-MM-dd'T'HH:mm:ss"
                ).time

                workoutSession.activity_type = postActivitySession.sessionType
                // Only the first target is kept. Its value is stored as a String and turned back
                // into an Int with toInt by the fill*Details functions.
                workoutSession.target = activitySampleDetailsContent?.targets?.firstOrNull()?.value?.toString()
                workoutSession.target_baseunit =
                    activitySampleDetailsContent?.targets?.firstOrNull()?.baseUnit
                workoutSession.indoor_outdoor = activitySampleDetailsContent?.activitySite
                // activityDuration, totalCalories and avgHr are forced with !!, so the request's
                // details must carry all three.
                workoutSession.session_duration =
                    activitySampleDetailsContent!!.activityDuration!!

                // Both sampling rates take the single sampleRate. When the request has none, the
                // entity keeps the default rates it is created with.
                if (activitySampleDetailsContent.sampleRate != null) {
                    workoutSession.steps_sampling_rate = activitySampleDetailsContent.sampleRate!!
                    workoutSession.hr_sampling_rate = activitySampleDetailsContent.sampleRate!!
                }
                // getTotalSteps reads totalSteps from the details object for the same sessionType
                // and gives 0 when it is missing.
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

                // Checking for both null and zero keeps pace unset instead of dividing by zero.
                if (activitySampleDetailsContent.totalDistance != null && activitySampleDetailsContent.totalDistance != 0) {
                    // Pace is seconds per km, with distance in centimeters. 1800 s over 500000 cm
                    // (5 km) gives 1800 × 100000 / 500000 = 360, and fillRunWalkDetails later
                    // turns that into 3600 / 360 = 10 km/h.
                    workoutSession.pace =
                        (activitySampleDetailsContent!!.activityDuration!! * 100000f) / activitySampleDetailsContent.totalDistance!!
                }
                workoutSession.avg_hr = activitySampleDetailsContent!!.avgHr!!
                workoutSession.session_place = postActivitySession.sessionPlace
                workoutSession.moodaftersession = postActivitySession.moodAfterSession
                val hrZoneRanges = postActivitySession.hrZoneRanges
                // A non-empty hrZoneRanges list is read at positions 0 to 5 without a size check,
                // so it must hold at least six boundaries.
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

                if (hrZoneDurations != null && !hrZoneDurations.isEmpty()) {
                    // Nulls are removed before indexing, so the remaining durations shift left. A
                    // list with a null in the middle fills the zones from the values that follow
                    // it.
                    hrZoneDurations.removeAll(Collections.singleton(null))
                    // The zone times are built only when more than six values remain, and they
                    // come from the first seven. With six or fewer values
                    // timespent_per_heartratezone stays unset.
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


        @JvmStatic
        suspend fun getPostActivitySessionDataRequest(
            entityWorkoutSession: EntityWorkoutSession, context: Context
        ): PostActivitySessionDataRequest = withContext(
            Dispatchers.IO
        ) {
            return@withContext entityWorkoutSession.buildPostSessionRequest(context)
        }

        /**
         * Rebuilds the entity on Dispatchers.IO. A null macAddress becomes an empty serialNo
         * rather than a null one.
         */
        suspend fun getWorkoutSessionEntity(
            postActivitySession: PostActivitySessionDataRequest, macAddress: String?
        ): EntityWorkoutSession = withContext(
            Dispatchers.IO
        ) {
            return@withContext WorkoutSessionBuilder.build(
                postActivitySession, macAddress ?: ""
            )
        }

        /**
         * Runs PreparationPlanBuilder on Dispatchers.IO and returns its PlanDataHolder unchanged.
         */
        suspend fun getPreparationPlan(currentPreparationPlanRes: SCurrentPreparationPlanRes): PlanDataHolder =
            withContext(
                Dispatchers.IO
            ) {
                return@withContext PreparationPlanBuilder(
                    currentPreparationPlanRes
                ).build()
            }

        /**
         * The get*List functions pass the request on as given, possibly null. How a null request
         * is handled is up to each builder; RunSampleExtractor answers it with an empty list.
         */
        suspend fun getSegmentsList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<EntityWorkoutSessionSegment> = withContext(
            Dispatchers.IO
        ) {
            return@withContext SegmentsListBuilder(postActivitySessionDataRequest, workoutSession).build()
        }

        suspend fun getWorkoutSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<WorkoutSample> = withContext(Dispatchers.IO) {
            return@withContext SessionSampleBuilder(postActivitySessionDataRequest, workoutSession).build()
        }

        suspend fun getCyclingSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<CyclingSample> =
            withContext(Dispatchers.IO) {
                return@withContext CyclingSamplesBuilder(
                    postActivitySessionDataRequest,
                    workoutSession
                ).build()
            }

        suspend fun getTennisSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<TennisSample> =
            withContext(Dispatchers.IO) {
                return@withContext TennisSamplesBuilder(
                    postActivitySessionDataRequest,
                    workoutSession
                ).build()
            }

        suspend fun getDanceSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<DanceSample> =
            withContext(Dispatchers.IO) {
                return@withContext DanceSamplesBuilder(
                    postActivitySessionDataRequest,
                    workoutSession
                ).build()
            }

        suspend fun getBasketBallSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<BasketBallSample> =
            withContext(Dispatchers.IO) {
                return@withContext BasketballSamplesBuilder(
                    postActivitySessionDataRequest,
                    workoutSession
                ).build()
            }

        suspend fun getBadmintonSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<BadmintonSample> =
            withContext(Dispatchers.IO) {
                return@withContext BadmintonSamplesBuilder(
                    postActivitySessionDataRequest,
                    workoutSession
                ).build()
            }

        suspend fun getYogaSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<YogaSample> =
            withContext(Dispatchers.IO) {
                return@withContext YogaSampleBuilder(
                    postActivitySessionDataRequest,
                    workoutSession
                ).build()
            }

        suspend fun getFootBallSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<FootballSample> =
            withContext(Dispatchers.IO) {
                return@withContext FootballSampleBuilder(
                    postActivitySessionDataRequest,
                    workoutSession
                ).build()
            }

        suspend fun getHikingSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<HikingSample> =
            withContext(Dispatchers.IO) {
                return@withContext HikingSampleBuilder(
                    postActivitySessionDataRequest,
                    workoutSession
                ).build()
            }


        /**
         * Run samples are rebuilt from the request by RunSampleExtractor in this file, not read
         * from the database. Rows are ordered by segment id string, then log order, then index.
         */
        suspend fun getRunSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<RunSample> =
            withContext(Dispatchers.IO) {
                return@withContext RunSampleExtractor(
                    postActivitySessionDataRequest,
                    workoutSession
                ).extract()
            }

        suspend fun getWalkSampleList(
            workoutSession: EntityWorkoutSession,
            postActivitySessionDataRequest: PostActivitySessionDataRequest?
        ): List<WalkSample> = withContext(Dispatchers.IO) {
            return@withContext WalkSampleListBuilder(postActivitySessionDataRequest, workoutSession).build()
        }


        /**
         * The create*Details functions all run their sport's builder on Dispatchers.IO and pass
         * the session and sample list to it unchanged.
         */
        suspend fun createCycleDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): CycleActivityDetails =
            withContext(Dispatchers.IO) {
                return@withContext CycleDetailsBuilder(
                    workoutSession,
                    samplesList,
                    context
                ).build()
            }

        /**
         * Walk details come from ActivityLogsBuilder, while createRunWalkDetails uses
         * TraqLogsBuilder. The two paths can produce different logs for the same session.
         */
        suspend fun createWalkDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): RunWalkActivityDetails =
            withContext(Dispatchers.IO) {
                return@withContext ActivityLogsBuilder(
                    workoutSession,
                    samplesList,
                    context
                ).build()
            }

        /**
         * Runs TraqLogsBuilder, whose repository reads per segment happen on the IO dispatcher
         * because of this wrapper.
         */
        suspend fun createRunWalkDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): RunWalkActivityDetails =
            withContext(Dispatchers.IO) {
                return@withContext TraqLogsBuilder(
                    workoutSession,
                    samplesList,
                    context
                ).build()
            }

        /**
         * Basketball and badminton use loaders with a load method instead of build; the wrapper
         * still returns their result as is.
         */
        suspend fun createBasketBallDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): BasketBallActivityDetails =
            withContext(Dispatchers.IO) {
                return@withContext BasketBallLogsLoader(
                    workoutSession,
                    samplesList,
                    context

                ).load()
            }

        suspend fun createBadmintonDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): BadmintonActivityDetails =
            withContext(Dispatchers.IO) {
                return@withContext BadmintonLogsLoader(
                    workoutSession,
                    samplesList,
                    context

                ).load()
            }

        suspend fun createDanceDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): DanceActivityDetails =
            withContext(Dispatchers.IO) {
                return@withContext DanceActivityDetailsBuilder(
                    workoutSession,
                    samplesList,
                    context

                ).build()
            }

        suspend fun createFootBallDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): FootBallActivityDetails =
            withContext(Dispatchers.IO) {
                return@withContext FootballActivityDetailsBuilder(
                    workoutSession,
                    samplesList,
                    context

                ).build()
            }

        suspend fun createHikingDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): HikingActivityDetails =
            withContext(Dispatchers.IO) {
                return@withContext HikingDetailsBuilder(
                    workoutSession,
                    samplesList,
                    context

                ).build()
            }

        suspend fun createTennisDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): TennisActivityDetails =
            withContext(Dispatchers.IO) {
                // Tennis details come from TennisActivityDetailsBuilder, not from TraqLogsBuilder.
                return@withContext TennisActivityDetailsBuilder(
                    workoutSession,
                    samplesList,
                    context

                ).build()
            }


        /**
         * Workout details come from ActivitySessionDetailsBuilder, which takes the same three
         * arguments as the other builders.
         */
        suspend fun createWorkoutDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): WorkoutActivityDetails =
            withContext(Dispatchers.IO) {
                return@withContext ActivitySessionDetailsBuilder(
                    workoutSession,
                    samplesList,
                    context

                ).build()
            }

        /**
         * YogaLogsBuilder is an object, so its build is called directly; this withContext is what
         * moves its repository reads onto Dispatchers.IO.
         */
        suspend fun createYogaDetails(
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): YogaActivityDetails =
            withContext(Dispatchers.IO) {
                return@withContext YogaLogsBuilder.build(
                    workoutSession,
                    samplesList,
                    context

                )
            }

        /**
         * Builds a new meditation details object instead of filling one passed in. Unlike the
         * other fill functions, it fetches no segments and returns no log list. sampleCount is
         * always 0.
         */
        suspend fun fillMeditationDetails(
            workoutSession: EntityWorkoutSession,
            context: Context
        ): MeditationActivityDetails {

            val meditationActivityDetails = MeditationActivityDetails().apply {
                sampleCount = 0

                // The sample rate comes from WorkoutUtils for the given context, not from the
                // session's own sampling rates.
                sampleRate = WorkoutUtils.getSampleRateForSessionInSecs(context)

                activityDuration = workoutSession.session_duration

                totalCalories = workoutSession.total_calories

                avgHr = workoutSession.avg_hr

                totalSteps = workoutSession.total_steps

                // toInt truncates the float pace toward zero, so 360.9 s per km is sent as 360.
                avgPace = workoutSession.pace.toInt()

                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                // The stored target String is parsed with toInt. A null target gives a null value,
                // a text that is not a whole number throws NumberFormatException, and the list
                // always holds exactly one Target.
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }
            return meditationActivityDetails
        }


        /**
         * Fills the passed run/walk details in place and returns the session's stored segments
         * with an empty log list, which TraqLogsBuilder fills. This is the only fill function that
         * takes sampleRate from steps_sampling_rate instead of WorkoutUtils.
         */
        suspend fun fillRunWalkDetails(
            traqActivitySessionDetails: RunWalkActivityDetails,
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): Pair<List<EntityWorkoutSessionSegment>, ArrayList<TraqActivityLogs>> {

            traqActivitySessionDetails.run {

                // activitySite, maxHr and minHr are set here and in fillCycleDetails but not by
                // the other sport fill functions.
                activitySite = workoutSession.indoor_outdoor
                sampleRate = workoutSession.steps_sampling_rate
                sampleCount = samplesList.size
                activityDuration = workoutSession.session_duration
                totalSteps = workoutSession.total_steps
                totalCalories = workoutSession.total_calories
                totalDistance = workoutSession.total_distance
                // avgSpeed is the pace (seconds per km) converted to km/h.
                avgSpeed = if (workoutSession.pace > 0f) 3600f / workoutSession.pace else 0f


                avgHr = workoutSession.avg_hr

                maxHr = workoutSession.max_hr

                minHr = workoutSession.min_hr

                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                // target.value is parsed from the stored String with toInt, so a target saved as a
                // non-integer text throws here.
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }

            // session_id is forced with !!, so the session must already have an id. The segments
            // come back in the order the repository returns them, which sets the order of the
            // logs.
            val traqSegmentationList = WorkoutSessionRepository.getInstance(context)
                .getSessionSegmentsList(workoutSession.session_id!!)

            // Activity logs are not sent; the list stays empty.
            val activityLogList = ArrayList<TraqActivityLogs>()
            // The list always has seven entries. Every entry is null when the session has no
            // timespent_per_heartratezone, and the list is still sent.
            val activityZoneDuration: java.util.ArrayList<Int?> =
                arrayListOf<Int?>(
                    workoutSession.timespent_per_heartratezone?.zone0Time,
                    workoutSession.timespent_per_heartratezone?.zone1Time,
                    workoutSession.timespent_per_heartratezone?.zone2Time,
                    workoutSession.timespent_per_heartratezone?.zone3Time,
                    workoutSession.timespent_per_heartratezone?.zone4Time,
                    workoutSession.timespent_per_heartratezone?.zone5Time,
                    workoutSession.timespent_per_heartratezone?.zone6Time
                )
            traqActivitySessionDetails.hrZoneDurations = activityZoneDuration
            // The let only wraps the segments with the log list into the returned Pair.
            return traqSegmentationList.let { Pair(it, activityLogList) }
        }

        /**
         * Fills the passed details object in place. It sets both avgPace (pace truncated to Int)
         * and avgSpeed (pace converted to km/h). session_id must be set, or the !! below throws.
         */
        suspend fun fillCycleDetails(
            activityDetails: CycleActivityDetails,
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): Pair<List<EntityWorkoutSessionSegment>, ArrayList<TraqActivityLogs>> {


            // avgPace is set before the run block and holds the truncated pace. The same pace also
            // drives avgSpeed below.
            activityDetails.avgPace = workoutSession.pace.toInt()
            activityDetails.run {


                activitySite = workoutSession.indoor_outdoor
                // Cycling takes its sample rate from WorkoutUtils, unlike run/walk, which uses the
                // session's steps_sampling_rate.
                sampleRate = WorkoutUtils.getSampleRateForSessionInSecs(context)
                sampleCount = samplesList.size
                activityDuration = workoutSession.session_duration
                totalSteps = workoutSession.total_steps
                totalCalories = workoutSession.total_calories
                totalDistance = workoutSession.total_distance
                // With a pace of 120 s per km this gives 3600 / 120 = 30 km/h; a pace of 0 or
                // below gives 0 instead of dividing by it.
                avgSpeed = if (workoutSession.pace > 0f) 3600f / workoutSession.pace else 0f


                avgHr = workoutSession.avg_hr

                maxHr = workoutSession.max_hr

                minHr = workoutSession.min_hr

                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }

            // session_id must be non-null here; the returned segments feed CycleDetailsBuilder
            // together with the log list.
            val traqSegmentationList = WorkoutSessionRepository.getInstance(context)
                .getSessionSegmentsList(workoutSession.session_id!!)

            // Activity logs are not sent; the list stays empty.
            val activityLogList = ArrayList<TraqActivityLogs>()
            val activityZoneDuration: java.util.ArrayList<Int?> =
                arrayListOf<Int?>(
                    workoutSession.timespent_per_heartratezone?.zone0Time,
                    workoutSession.timespent_per_heartratezone?.zone1Time,
                    workoutSession.timespent_per_heartratezone?.zone2Time,
                    workoutSession.timespent_per_heartratezone?.zone3Time,
                    workoutSession.timespent_per_heartratezone?.zone4Time,
                    workoutSession.timespent_per_heartratezone?.zone5Time,
                    workoutSession.timespent_per_heartratezone?.zone6Time
                )
            activityDetails.hrZoneDurations = activityZoneDuration
            return traqSegmentationList.let { Pair(it, activityLogList) }
        }

        /**
         * Fills the passed tennis details in place. Unlike run/walk and cycle, it sets avgPace but
         * no activitySite, avgSpeed, maxHr or minHr. It returns the stored segments with an empty
         * log list.
         */
        suspend fun fillTennisDetails(
            traqActivitySessionDetails: TennisActivityDetails,
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): Pair<List<EntityWorkoutSessionSegment>, ArrayList<TraqActivityLogs>> {


            traqActivitySessionDetails.run {


                sampleRate = WorkoutUtils.getSampleRateForSessionInSecs(context)
                sampleCount = samplesList.size
                activityDuration = workoutSession.session_duration
                totalCalories = workoutSession.total_calories


                avgHr = workoutSession.avg_hr

                totalDistance = workoutSession.total_distance
                totalSteps = workoutSession.total_steps

                // Pace is truncated to whole seconds per km; a session that never got a distance
                // sends the entity's default pace.
                avgPace = workoutSession.pace.toInt()
                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }

            // session_id must be set; a null id throws before any segment is read.
            val traqSegmentationList = WorkoutSessionRepository.getInstance(context)
                .getSessionSegmentsList(workoutSession.session_id!!)

            // Activity logs are not sent; the list stays empty.
            val activityLogList = ArrayList<TraqActivityLogs>()
            val activityZoneDuration: java.util.ArrayList<Int?> =
                arrayListOf<Int?>(
                    workoutSession.timespent_per_heartratezone?.zone0Time,
                    workoutSession.timespent_per_heartratezone?.zone1Time,
                    workoutSession.timespent_per_heartratezone?.zone2Time,
                    workoutSession.timespent_per_heartratezone?.zone3Time,
                    workoutSession.timespent_per_heartratezone?.zone4Time,
                    workoutSession.timespent_per_heartratezone?.zone5Time,
                    workoutSession.timespent_per_heartratezone?.zone6Time
                )
            traqActivitySessionDetails.hrZoneDurations = activityZoneDuration
            return traqSegmentationList.let { Pair(it, activityLogList) }
        }

        /**
         * Badminton gets the same fields as tennis, set in place, and returns the stored segments
         * with an empty log list.
         */
        suspend fun fillBadmintonDetails(
            traqActivitySessionDetails: BadmintonActivityDetails,
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): Pair<List<EntityWorkoutSessionSegment>, ArrayList<TraqActivityLogs>> {


            traqActivitySessionDetails.run {


                // sampleCount counts the samples passed in, not the rows stored for the session.
                sampleCount = samplesList.size
                sampleRate = WorkoutUtils.getSampleRateForSessionInSecs(context)
                activityDuration = workoutSession.session_duration
                totalCalories = workoutSession.total_calories


                avgHr = workoutSession.avg_hr

                totalDistance = workoutSession.total_distance
                totalSteps = workoutSession.total_steps

                avgPace = workoutSession.pace.toInt()
                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }

            val traqSegmentationList = WorkoutSessionRepository.getInstance(context)
                .getSessionSegmentsList(workoutSession.session_id!!)

            // Activity logs are not sent; the list stays empty.
            val activityLogList = ArrayList<TraqActivityLogs>()
            val activityZoneDuration: java.util.ArrayList<Int?> =
                arrayListOf<Int?>(
                    workoutSession.timespent_per_heartratezone?.zone0Time,
                    workoutSession.timespent_per_heartratezone?.zone1Time,
                    workoutSession.timespent_per_heartratezone?.zone2Time,
                    workoutSession.timespent_per_heartratezone?.zone3Time,
                    workoutSession.timespent_per_heartratezone?.zone4Time,
                    workoutSession.timespent_per_heartratezone?.zone5Time,
                    workoutSession.timespent_per_heartratezone?.zone6Time
                )
            traqActivitySessionDetails.hrZoneDurations = activityZoneDuration
            return traqSegmentationList.let { Pair(it, activityLogList) }
        }

        /**
         * Fills the yoga details that YogaLogsBuilder passes in. YogaLogsBuilder slices the
         * samples of each returned segment into the returned list.
         */
        suspend fun fillYogaDetails(
            traqActivitySessionDetails: YogaActivityDetails,
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): Pair<List<EntityWorkoutSessionSegment>, ArrayList<TraqActivityLogs>> {


            traqActivitySessionDetails.run {


                sampleCount = samplesList.size
                sampleRate = WorkoutUtils.getSampleRateForSessionInSecs(context)
                activityDuration = workoutSession.session_duration
                totalCalories = workoutSession.total_calories


                avgHr = workoutSession.avg_hr

                totalDistance = workoutSession.total_distance
                totalSteps = workoutSession.total_steps
                avgPace = workoutSession.pace.toInt()

                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }

            // The segments returned here decide which yoga samples YogaLogsBuilder reads; a
            // session without segments ends up with no logs.
            val traqSegmentationList = WorkoutSessionRepository.getInstance(context)
                .getSessionSegmentsList(workoutSession.session_id!!)

            // Activity logs are not sent; the list stays empty.
            val activityLogList = ArrayList<TraqActivityLogs>()
            val activityZoneDuration: java.util.ArrayList<Int?> =
                arrayListOf<Int?>(
                    workoutSession.timespent_per_heartratezone?.zone0Time,
                    workoutSession.timespent_per_heartratezone?.zone1Time,
                    workoutSession.timespent_per_heartratezone?.zone2Time,
                    workoutSession.timespent_per_heartratezone?.zone3Time,
                    workoutSession.timespent_per_heartratezone?.zone4Time,
                    workoutSession.timespent_per_heartratezone?.zone5Time,
                    workoutSession.timespent_per_heartratezone?.zone6Time
                )
            traqActivitySessionDetails.hrZoneDurations = activityZoneDuration
            return traqSegmentationList.let { Pair(it, activityLogList) }
        }

        /**
         * Dance gets the same fields as tennis, set in place, and returns the stored segments with
         * an empty log list.
         */
        suspend fun fillDanceDetails(
            traqActivitySessionDetails: DanceActivityDetails,
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): Pair<List<EntityWorkoutSessionSegment>, ArrayList<TraqActivityLogs>> {


            traqActivitySessionDetails.run {


                sampleCount = samplesList.size
                sampleRate = WorkoutUtils.getSampleRateForSessionInSecs(context)
                activityDuration = workoutSession.session_duration
                totalCalories = workoutSession.total_calories


                avgHr = workoutSession.avg_hr

                totalDistance = workoutSession.total_distance
                totalSteps = workoutSession.total_steps
                avgPace = workoutSession.pace.toInt()

                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }

            val traqSegmentationList = WorkoutSessionRepository.getInstance(context)
                .getSessionSegmentsList(workoutSession.session_id!!)

            // Activity logs are not sent; the list stays empty.
            val activityLogList = ArrayList<TraqActivityLogs>()
            val activityZoneDuration: java.util.ArrayList<Int?> =
                arrayListOf<Int?>(
                    workoutSession.timespent_per_heartratezone?.zone0Time,
                    workoutSession.timespent_per_heartratezone?.zone1Time,
                    workoutSession.timespent_per_heartratezone?.zone2Time,
                    workoutSession.timespent_per_heartratezone?.zone3Time,
                    workoutSession.timespent_per_heartratezone?.zone4Time,
                    workoutSession.timespent_per_heartratezone?.zone5Time,
                    workoutSession.timespent_per_heartratezone?.zone6Time
                )
            traqActivitySessionDetails.hrZoneDurations = activityZoneDuration
            return traqSegmentationList.let { Pair(it, activityLogList) }
        }

        /**
         * Fills workout details in place with the shared set of totals, truncated pace and one
         * target. It returns the stored segments with an empty log list.
         */
        suspend fun fillWorkoutDetails(
            traqActivitySessionDetails: WorkoutActivityDetails,
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): Pair<List<EntityWorkoutSessionSegment>, ArrayList<TraqActivityLogs>> {


            traqActivitySessionDetails.run {


                sampleCount = samplesList.size
                sampleRate = WorkoutUtils.getSampleRateForSessionInSecs(context)
                activityDuration = workoutSession.session_duration
                totalCalories = workoutSession.total_calories


                avgHr = workoutSession.avg_hr

                totalDistance = workoutSession.total_distance
                totalSteps = workoutSession.total_steps
                this.avgPace = workoutSession.pace.toInt()

                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }

            val traqSegmentationList = WorkoutSessionRepository.getInstance(context)
                .getSessionSegmentsList(workoutSession.session_id!!)

            // Activity logs are not sent; the list stays empty.
            val activityLogList = ArrayList<TraqActivityLogs>()
            val activityZoneDuration: java.util.ArrayList<Int?> =
                arrayListOf<Int?>(
                    workoutSession.timespent_per_heartratezone?.zone0Time,
                    workoutSession.timespent_per_heartratezone?.zone1Time,
                    workoutSession.timespent_per_heartratezone?.zone2Time,
                    workoutSession.timespent_per_heartratezone?.zone3Time,
                    workoutSession.timespent_per_heartratezone?.zone4Time,
                    workoutSession.timespent_per_heartratezone?.zone5Time,
                    workoutSession.timespent_per_heartratezone?.zone6Time
                )
            traqActivitySessionDetails.hrZoneDurations = activityZoneDuration
            return traqSegmentationList.let { Pair(it, activityLogList) }
        }

        /**
         * Football gets the same fields as tennis, set in place, and returns the stored segments
         * with an empty log list.
         */
        suspend fun fillFootBallDetails(
            traqActivitySessionDetails: FootBallActivityDetails,
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): Pair<List<EntityWorkoutSessionSegment>, ArrayList<TraqActivityLogs>> {


            traqActivitySessionDetails.run {


                sampleCount = samplesList.size
                sampleRate = WorkoutUtils.getSampleRateForSessionInSecs(context)
                activityDuration = workoutSession.session_duration
                totalCalories = workoutSession.total_calories


                avgHr = workoutSession.avg_hr

                totalDistance = workoutSession.total_distance
                totalSteps = workoutSession.total_steps
                avgPace = workoutSession.pace.toInt()

                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }

            val traqSegmentationList = WorkoutSessionRepository.getInstance(context)
                .getSessionSegmentsList(workoutSession.session_id!!)

            // Activity logs are not sent; the list stays empty.
            val activityLogList = ArrayList<TraqActivityLogs>()
            val activityZoneDuration: java.util.ArrayList<Int?> =
                arrayListOf<Int?>(
                    workoutSession.timespent_per_heartratezone?.zone0Time,
                    workoutSession.timespent_per_heartratezone?.zone1Time,
                    workoutSession.timespent_per_heartratezone?.zone2Time,
                    workoutSession.timespent_per_heartratezone?.zone3Time,
                    workoutSession.timespent_per_heartratezone?.zone4Time,
                    workoutSession.timespent_per_heartratezone?.zone5Time,
                    workoutSession.timespent_per_heartratezone?.zone6Time
                )
            traqActivitySessionDetails.hrZoneDurations = activityZoneDuration
            return traqSegmentationList.let { Pair(it, activityLogList) }
        }

        /**
         * Basketball gets the same fields as tennis, set in place, and returns the stored segments
         * with an empty log list.
         */
        suspend fun fillBasketBallDetails(
            traqActivitySessionDetails: BasketBallActivityDetails,
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): Pair<List<EntityWorkoutSessionSegment>, ArrayList<TraqActivityLogs>> {


            traqActivitySessionDetails.run {


                sampleCount = samplesList.size
                sampleRate = WorkoutUtils.getSampleRateForSessionInSecs(context)
                activityDuration = workoutSession.session_duration
                totalCalories = workoutSession.total_calories


                avgHr = workoutSession.avg_hr

                totalDistance = workoutSession.total_distance
                totalSteps = workoutSession.total_steps
                this.avgPace = workoutSession.pace.toInt()

                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }

            val traqSegmentationList = WorkoutSessionRepository.getInstance(context)
                .getSessionSegmentsList(workoutSession.session_id!!)

            // Activity logs are not sent; the list stays empty.
            val activityLogList = ArrayList<TraqActivityLogs>()
            val activityZoneDuration: java.util.ArrayList<Int?> =
                arrayListOf<Int?>(
                    workoutSession.timespent_per_heartratezone?.zone0Time,
                    workoutSession.timespent_per_heartratezone?.zone1Time,
                    workoutSession.timespent_per_heartratezone?.zone2Time,
                    workoutSession.timespent_per_heartratezone?.zone3Time,
                    workoutSession.timespent_per_heartratezone?.zone4Time,
                    workoutSession.timespent_per_heartratezone?.zone5Time,
                    workoutSession.timespent_per_heartratezone?.zone6Time
                )
            traqActivitySessionDetails.hrZoneDurations = activityZoneDuration
            return traqSegmentationList.let { Pair(it, activityLogList) }
        }

        /**
         * Hiking gets the same fields as tennis, set in place, and returns the stored segments
         * with an empty log list.
         */
        suspend fun fillHikingDetails(
            traqActivitySessionDetails: HikingActivityDetails,
            workoutSession: EntityWorkoutSession,
            samplesList: List<Sample>,
            context: Context
        ): Pair<List<EntityWorkoutSessionSegment>, ArrayList<TraqActivityLogs>> {

            traqActivitySessionDetails.run {


                sampleCount = samplesList.size
                sampleRate = WorkoutUtils.getSampleRateForSessionInSecs(context)
                activityDuration = workoutSession.session_duration
                totalCalories = workoutSession.total_calories


                avgHr = workoutSession.avg_hr

                totalDistance = workoutSession.total_distance
                totalSteps = workoutSession.total_steps
                this.avgPace = workoutSession.pace.toInt()

                val targetList: ArrayList<Target> = ArrayList()
                val target = Target()
                target.baseUnit = workoutSession.target_baseunit
                target.value = workoutSession.target?.toInt()
                targetList.add(target)
                this.targets = targetList
            }

            val traqSegmentationList = WorkoutSessionRepository.getInstance(context)
                .getSessionSegmentsList(workoutSession.session_id!!)

            // Activity logs are not sent; the list stays empty.
            val activityLogList = ArrayList<TraqActivityLogs>()
            val activityZoneDuration: java.util.ArrayList<Int?> =
                arrayListOf<Int?>(
                    workoutSession.timespent_per_heartratezone?.zone0Time,
                    workoutSession.timespent_per_heartratezone?.zone1Time,
                    workoutSession.timespent_per_heartratezone?.zone2Time,
                    workoutSession.timespent_per_heartratezone?.zone3Time,
                    workoutSession.timespent_per_heartratezone?.zone4Time,
                    workoutSession.timespent_per_heartratezone?.zone5Time,
                    workoutSession.timespent_per_heartratezone?.zone6Time
                )
            traqActivitySessionDetails.hrZoneDurations = activityZoneDuration
            return traqSegmentationList.let { Pair(it, activityLogList) }
        }

        /**
         * Builds the user parameters from the latest stored profile, read through the profile DAO
         * of the app database. The read is not suspending, so it runs on the caller's thread.
         */
        fun getOtherParams(context: Context): OtherParams {

            return OtherParams().apply {
                val daoProfile = CoveAppDatabase.getAppDatabase(context).daoProfile()

                val profileEntity: EntityProfile = daoProfile.getTheLatestProfileData()

                // An age of 0 counts as not set and is sent as 50.
                this.userAge = if (profileEntity.age == 0) {
                    50
                } else {
                    profileEntity.age
                }

                // Gender 0 maps to "MALE" and any other value, including values other than 1, to
                // "FEMALE".
                this.userGender = if (profileEntity.gender == 0) {
                    "MALE"
                } else {
                    "FEMALE"
                }

                this.userHeight = profileEntity.height

                // Weight is rounded to the nearest whole number, so 70.5 becomes 71 and 70.4
                // becomes 70.
                this.userWeight = profileEntity.weight.roundToInt()

                // Max heart rate is 220 minus the stored age, so age 30 gives 190. It uses
                // profileEntity.age, not the userAge value set above.
                this.userMaxHr = 220 - profileEntity.age

                // A resting heart rate of 0 or below is replaced by 50.
                if (profileEntity.restingHr > 0) {
                    this.userRestHr = profileEntity.restingHr
                } else {
                    this.userRestHr = 50
                }

                // Both stride lengths are derived from height alone by AppUtils.
                this.userRunningStrideLength =
                    AppUtils.caluclateRunningStrideLenght(profileEntity.height)
                this.userWalkingStrideLength =
                    AppUtils.caluclateWalkingStrideLenght(profileEntity.height)
            }
        }

        /**
         * Returns a BaseUnits naming the unit of each field for the given session type. A type
         * matching none of the branches returns a BaseUnits with no field set.
         */
        fun getBaseUnits(sessionType: String): BaseUnits {

            return BaseUnits().apply {

                // Run and walk set the same units. Swim uses strokeLength instead of strideLength,
                // and cycle adds cadence and power and has no stride length. The remaining sports
                // set pace in seconds per km and give no unit for speed or sampleRate.
                if (sessionType == ActivityType.WALK.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.speed = BASEUNIT.KM_PER_HOUR.toString()
                    this.sampleRate = BASEUNIT.SECONDS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.RUN.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.speed = BASEUNIT.KM_PER_HOUR.toString()
                    this.sampleRate = BASEUNIT.SECONDS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.SWIM.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.strokeLength = BASEUNIT.CENTIMETERS.toString()
                    this.speed = BASEUNIT.KM_PER_HOUR.toString()
                    this.sampleRate = BASEUNIT.SECONDS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.CYCLE.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.speed = BASEUNIT.KM_PER_HOUR.toString()
                    this.cadence = BASEUNIT.REV_PER_MINUTE.toString()
                    this.power = BASEUNIT.WATT.toString()
                    this.sampleRate = BASEUNIT.SECONDS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.TENNIS.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.pace = BASEUNIT.SEC_PER_KM.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.BADMINTON.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.pace = BASEUNIT.SEC_PER_KM.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.DANCE.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.pace = BASEUNIT.SEC_PER_KM.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.YOGA.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.pace = BASEUNIT.SEC_PER_KM.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.MEDITATION.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.pace = BASEUNIT.SEC_PER_KM.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.WORKOUT.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.pace = BASEUNIT.SEC_PER_KM.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.FOOTBALL.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.pace = BASEUNIT.SEC_PER_KM.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.BASKETBALL.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.pace = BASEUNIT.SEC_PER_KM.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                } else if (sessionType == ActivityType.HIKING.toString()) {
                    this.activityDuration = BASEUNIT.SECONDS.toString()
                    this.userAge = BASEUNIT.YEARS.toString()
                    this.userHeight = BASEUNIT.CENTIMETERS.toString()
                    this.userWeight = BASEUNIT.KILOGRAMS.toString()
                    this.distance = BASEUNIT.CENTIMETERS.toString()
                    this.pace = BASEUNIT.SEC_PER_KM.toString()
                    this.strideLength = BASEUNIT.CENTIMETERS.toString()
                    this.hrZoneDuration = BASEUNIT.SECONDS.toString()
                }

            }
        }

        /**
         * Fills device-specific averages with fixed numbers per sport; nothing comes from the
         * session. Run, walk and swim get the same values, and cycle adds cadence and power. Any
         * other type returns an object with no field set.
         */
        fun getDeviceSpecificParams(
            session: EntityWorkoutSession,
            sessionType: String
        ): DeviceSpecificParams {

            return DeviceSpecificParams().apply {

                if (sessionType == ActivityType.RUN.toString()) {

                    this.magicCode = 101L

                    this.avgHrCount = 90
                    this.avgHrTime = 202
                    this.avgSpeedCount = 34
                    this.avgSpeedTime = 89
                } else if (sessionType == ActivityType.WALK.toString()) {

                    this.magicCode = 101L

                    this.avgHrCount = 90
                    this.avgHrTime = 202
                    this.avgSpeedCount = 34
                    this.avgSpeedTime = 89
                } else if (sessionType == ActivityType.CYCLE.toString()) {

                    this.magicCode = 101L

                    this.avgCadenceCount = 40
                    this.avgCadenceTime = 123
                    this.avgHrCount = 90
                    this.avgHrTime = 202
                    this.avgPowerCount = 98
                    this.avgPowerTime = 90
                    this.avgSpeedCount = 34
                    this.avgSpeedTime = 89
                } else if (sessionType == ActivityType.SWIM.toString()) {

                    this.magicCode = 101L

                    this.avgHrCount = 90
                    this.avgHrTime = 202
                    this.avgSpeedCount = 34
                    this.avgSpeedTime = 89
                }
            }

        }

        /**
         * Maps sessionType to the matching details field of the request. The result type shows
         * that each per-sport details class is an ActivitiesSampleDetails. An unrecognized type,
         * or a request whose matching field is null, gives null.
         */
        fun getActivitySampleDetails(postActivitySessionDataRequest: PostActivitySessionDataRequest): ActivitiesSampleDetails? {
            val sessionType = postActivitySessionDataRequest.sessionType
            val activityData = if (sessionType == ActivityType.WALK.toString()) {
                postActivitySessionDataRequest.walkDetails
            } else if (sessionType == ActivityType.RUN.toString()) {
                postActivitySessionDataRequest.runDetails
            } else if (sessionType == ActivityType.HIKING.toString()) {
                postActivitySessionDataRequest.hikingDetails
            } else if (sessionType == ActivityType.BADMINTON.toString()) {
                postActivitySessionDataRequest.badmintonDetails
            } else if (sessionType == ActivityType.BASKETBALL.toString()) {
                postActivitySessionDataRequest.basketballDetails
            } else if (sessionType == ActivityType.FOOTBALL.toString()) {
                postActivitySessionDataRequest.footballDetails
            } else if (sessionType == ActivityType.WORKOUT.toString()) {
                postActivitySessionDataRequest.workoutDetails
            } else if (sessionType == ActivityType.CYCLE.toString()) {
                postActivitySessionDataRequest.cycleDetails
            } else if (sessionType == ActivityType.YOGA.toString()) {
                postActivitySessionDataRequest.yogaDetails
            } else if (sessionType == ActivityType.DANCE.toString()) {
                postActivitySessionDataRequest.danceDetails
            } else if (sessionType == ActivityType.TENNIS.toString()) {
                postActivitySessionDataRequest.tennisDetails
            } else if (sessionType == ActivityType.MEDITATION.toString()) {
                // Meditation is included, so WorkoutSessionBuilder can rebuild meditation sessions
                // from meditationDetails.
                postActivitySessionDataRequest.meditationDetails
            } else {
                null
            }


            return activityData
        }

        /**
         * Returns the totalSteps of the details matching sessionType, or 0 when it is null or the
         * type is not listed. The details object itself is read without a null check, so the
         * request must carry the details for its own type.
         */
        fun getTotalSteps(postActivitySessionDataRequest: PostActivitySessionDataRequest): Int {
            val sessionType = postActivitySessionDataRequest.sessionType
            var totalSteps = 0
            if (sessionType == ActivityType.WALK.toString()) {
                if (postActivitySessionDataRequest.walkDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.walkDetails.totalSteps
                }
            } else if (sessionType == ActivityType.RUN.toString()) {
                if (postActivitySessionDataRequest.runDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.runDetails.totalSteps
                }
            } else if (sessionType == ActivityType.HIKING.toString()) {
                if (postActivitySessionDataRequest.hikingDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.hikingDetails.totalSteps
                }
            } else if (sessionType == ActivityType.DANCE.toString()) {
                if (postActivitySessionDataRequest.danceDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.danceDetails.totalSteps
                }
            } else if (sessionType == ActivityType.BASKETBALL.toString()) {
                if (postActivitySessionDataRequest.basketballDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.basketballDetails.totalSteps
                }
            } else if (sessionType == ActivityType.FOOTBALL.toString()) {
                if (postActivitySessionDataRequest.footballDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.footballDetails.totalSteps
                }
            } else if (sessionType == ActivityType.YOGA.toString()) {
                if (postActivitySessionDataRequest.yogaDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.yogaDetails.totalSteps
                }
            } else if (sessionType == ActivityType.CYCLE.toString()) {
                if (postActivitySessionDataRequest.cycleDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.cycleDetails.totalSteps
                }
            } else if (sessionType == ActivityType.TENNIS.toString()) {
                if (postActivitySessionDataRequest.tennisDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.tennisDetails.totalSteps
                }
            } else if (sessionType == ActivityType.WORKOUT.toString()) {
                if (postActivitySessionDataRequest.workoutDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.workoutDetails.totalSteps
                }
            } else if (sessionType == ActivityType.MEDITATION.toString()) {
                if (postActivitySessionDataRequest.meditationDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.meditationDetails.totalSteps
                }
            } else if (sessionType == ActivityType.BADMINTON.toString()) {
                if (postActivitySessionDataRequest.badmintonDetails.totalSteps != null) {
                    totalSteps = postActivitySessionDataRequest.badmintonDetails.totalSteps
                }
            }
            return totalSteps
        }


        /**
         * Always returns three entries in a fixed order: Walk, Light Run and Run. An input item
         * replaces an entry only when it is equal to it under EntityPreparationActivity's equals.
         * Input items matching no entry are dropped, and for duplicates the last one wins.
         */
        fun mergePreparationActivities(prepActivity: ArrayList<EntityPreparationActivity>): ArrayList<EntityPreparationActivity> {

            val activities = ArrayList<EntityPreparationActivity>()
            activities.add(EntityPreparationActivity().apply {
                this.activityCode = ActivityCode.WALK.activityType
                this.title = "Walk"
            }
            )
            activities.add(EntityPreparationActivity().apply {
                this.activityCode = ActivityCode.LIGHT_RUN.activityType
                this.title = "Light Run"
            }
            )
            activities.add(EntityPreparationActivity().apply {
                this.activityCode = ActivityCode.RUN.activityType
                this.title = "Run"
            }
            )

            prepActivity.forEachIndexed { index, item ->
                if (activities.contains(item)) {
                    // indexOf finds the first equal default, and replacing it keeps the input
                    // item's own fields in place of the default title-only entry.
                    activities[activities.indexOf(item)] = item
                }
            }
            return activities
        }


        // Groups logs by segment id; a log without one gets its start time in seconds as id.
        @Throws(ParseException::class)
        fun groupLogsBySegment(logs: List<TraqActivityLogs>): HashMap<String, List<TraqActivityLogs>> {

            // Sorts the list passed in, in place, with LogsComparator, so each group keeps that
            // order. The argument must be a mutable list, since Collections.sort on a read-only
            // one throws UnsupportedOperationException.
            val logList = ArrayList<TraqActivityLogs>()
            Collections.sort(logs, LogsComparator())


            var logMap = HashMap<String, List<TraqActivityLogs>>()

            logs.forEachIndexed { index, element ->


                if (element.segmentId == null) {
                    // The log is modified: a null segmentId is replaced by its start time in whole
                    // seconds. A start time 90,500 ms after the epoch gives "90", and logs with
                    // the same second share a group.
                    element.segmentId = (AppUtils.parseDateUTC(
                        element.startTime, "yyyy-MM-dd'T'HH:mm:ss"
                    )?.time!! / 1000).toString()
                }

                // The cast holds because every value put into logMap is created as an ArrayList in
                // the else branch.
                if (logMap.containsKey(element.segmentId)) {
                    (logMap[element.segmentId] as ArrayList).add(element)
                } else {
                    val logList = java.util.ArrayList<TraqActivityLogs>()
                    logList.add(element)
                    logMap[element.segmentId!!] = logList

                }


            }

            return logMap

        }

        // Total step count of the given logs, each step value counting step_rate steps.
        fun getStepCount(logs: List<TraqActivityLogs>?, step_rate: Int): Int {
            // Counts step entries, not step values. Two logs with 15 and 10 entries at a step_rate
            // of 2 give (15 + 10) × 2 = 50. A null list gives 0.
            return logs?.sumBy { it.stepValues.size * step_rate }
                ?: 0
        }

        // Largest sample count among the step, heart rate and coordinate values of a log.
        fun getMaxSampleCount(logs: TraqActivityLogs): Int {
            // Speed, distance and calorie lists are not considered; a log with only those values
            // counts as 0 samples.
            var maxSampleCount = if (logs.stepValues != null && logs.stepValues.size > 0) {
                logs.stepValues.size
            } else {
                0
            }

            // Each list raises the count only when it is longer. With 15 steps, 15 heart rates and
            // 12 coordinates the result is 15.
            if (logs.hrValues != null && logs.hrValues.size > 0 && maxSampleCount < logs.hrValues.size) {
                maxSampleCount = logs.hrValues.size
            }

            if (logs.coordinateValues != null && logs.coordinateValues.size > 0 && maxSampleCount < logs.coordinateValues.size) {
                maxSampleCount = logs.coordinateValues.size
            }

            return maxSampleCount
        }

        /**
         * Fills the given SampleData in place and returns that same instance. Each field is
         * written only when its list exists and reaches index, so shorter lists leave the later
         * samples at the SampleData defaults.
         */
        fun fillSampleData(
            activityLog: TraqActivityLogs, index: Int, sampleData: SampleData
        ): SampleData {


            // The size > 0 test is implied by index < size; together they turn a missing or short
            // list into a skipped field instead of an exception.
            if (activityLog.calorieValues != null && activityLog.calorieValues.size > 0 && index < activityLog.calorieValues.size) {
                sampleData.calories = activityLog.calorieValues[index]
            }


            if (activityLog.distanceValues != null && activityLog.distanceValues.size > 0 && index < activityLog.distanceValues.size) {
                // Distance and heart rate are Int in the log as in SampleData, so they are copied
                // unchanged.
                sampleData.distance = activityLog.distanceValues[index]
            }

            // Heart rate is read at the same index as the steps, matching TraqLogsBuilder, which
            // writes both for every sample.
            if (activityLog.hrValues != null && activityLog.hrValues.size > 0 && index < activityLog.hrValues.size) {
                sampleData.hr_value = activityLog.hrValues[index]
            }



            if (activityLog.coordinateValues != null && activityLog.coordinateValues.size > 0 && index < activityLog.coordinateValues.size) {
                // Each coordinate entry is read as [latitude, longitude], the order
                // TraqLogsBuilder writes. An entry with fewer than two values throws
                // IndexOutOfBoundsException.
                sampleData.latitude = activityLog.coordinateValues[index][0]
                sampleData.longitude = activityLog.coordinateValues[index][1]
            }


            if (activityLog.speedValues != null && activityLog.speedValues.size > 0 && index < activityLog.speedValues.size) {

                // Speed entries are matched by position. TraqLogsBuilder drops zero speeds, so
                // after a zero the values land on earlier samples than they came from.
                sampleData.speed_value = activityLog.speedValues[index]
            }


            return sampleData

        }
    }
}
