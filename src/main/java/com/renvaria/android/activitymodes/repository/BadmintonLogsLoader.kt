/*
 * Turns a workout session's stored badminton samples into BadmintonActivityDetails that carry
 * per-block activity logs. Formator.fillBadmintonDetails first fills the segment-level details and
 * returns a pair: the segment list and a log collection. load() then fetches each segment's
 * samples from WorkoutSessionRepository one segment at a time and cuts them into blocks of up to
 * 15. It appends one TraqActivityLogs per block, holding the block's start time, step counts,
 * heart-rate values and time span. The collection is attached to the result only when at least one
 * segment returned samples.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.entities.Sample
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.coveaccess.activitysession.BadmintonActivityDetails
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.utils.utility.AppUtils
import java.util.Calendar
import kotlin.math.ceil

/**
 * Designed to encapsulate logic of preparing BadmintonActivityDetails
 * from the stored badminton samples of a workout session
 *
 * @property entityWorkoutSession: Workout Session
 * @property samples: All Badminton(Active Types)
 * @property context Context
 */
class BadmintonLogsLoader(private val entityWorkoutSession: EntityWorkoutSession,
                          private val samples: List<Sample>,
                          private val context: Context) {

    /**
     * Suspends while the repository is queried; the !! calls throw if the session's session_id or
     * a segment's segment_id is null.
     */
    suspend fun load(): BadmintonActivityDetails {
        val badmintonActivityDetails = BadmintonActivityDetails()
        //Getting all basic Badminton segment levels details
        val details = Formator.fillBadmintonDetails(badmintonActivityDetails,
            entityWorkoutSession, samples, context)
        val list = details.first
        val traqActivityLogs = details.second
        /*Level2: Looping to get each segments details*/
        if (list.size > 0) {
            // Stays false when every segment returns null or an empty list, which leaves
            // traqActivityLogs on the result unset.
            var isAnyLogEntries = false
            for (seg in list) {
                val badmintonSamples =
                    WorkoutSessionRepository.getInstance(context)
                        .getBadmintonSamples(entityWorkoutSession.session_id!!, seg.segment_id!!)
                if (badmintonSamples != null && badmintonSamples.size > 0) {
                    isAnyLogEntries = true
                    // One log entry per block of 15 samples
                    val loopCount = if (badmintonSamples.size >= 15) {
                        // Example: 32 samples give ceil(32 / 15.0) = 3 blocks, while sizes 1 to 14
                        // take the else branch and give a single block.
                        ceil(badmintonSamples.size / 15.0).toInt()
                    } else {
                        1
                    }
                    /*Level3: Looping to get each segments activity logs details*/
                    for (i in 0 until loopCount) {
                        val log = TraqActivityLogs()
                        log.segmentId = seg.segment_id
                        // This stays below badmintonSamples.size because loopCount is the ceiling of size /
                        // 15.
                        val startIndex = i * 15
                        val mDate = Calendar.getInstance()
                        mDate.timeInMillis = badmintonSamples[startIndex].sampleData.timeStamp
                        // The block's first timestamp is formatted in UTC with no zone suffix,
                        // which is the same pattern BadmintonSamplesBuilder parses back.
                        log.startTime = AppUtils.formatDateUTC(mDate.time,
                            "yyyy-MM-dd'T'HH:mm:ss")
                        val stepData = ArrayList<Int>()
                        val hrData = ArrayList<Int>()
                        // The block ends at startIndex + 14 or at the last sample, whichever comes
                        // first; with 32 samples the blocks cover 0–14, 15–29 and 30–31.
                        for (j in startIndex..(
                                if (startIndex + 15 < badmintonSamples.size) {
                                    startIndex + 15 - 1
                                } else {
                                    badmintonSamples.size - 1
                                })) {
                            val data = badmintonSamples[j].sampleData
                            stepData.add(badmintonSamples[j].stepCount)
                            hrData.add(data.hr_value)
                        }

                        // A full block gives 15 * steps_sampling_rate, and the final two-sample
                        // block of 32 gives 2 * steps_sampling_rate.
                        log.timeSpan = stepData.size * entityWorkoutSession.steps_sampling_rate
                        log.stepValues = stepData
                        log.hrValues = hrData
                        traqActivityLogs.add(log)
                    }
                }
            }
            // Logs from all segments share one collection, ordered by segment and then by block.
            if (isAnyLogEntries)
                badmintonActivityDetails.traqActivityLogs = traqActivityLogs
        }
        return badmintonActivityDetails
    }
}
