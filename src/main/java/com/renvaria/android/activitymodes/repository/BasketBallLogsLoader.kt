/*
 * Builds BasketBallActivityDetails from a workout session's stored basketball samples.
 * Formator.fillBasketBallDetails fills the segment-level fields and hands back the segment list
 * together with a log collection. load() then queries WorkoutSessionRepository segment by segment,
 * splits each segment's samples into blocks of at most 15, and adds one TraqActivityLogs per block
 * with its start time, step counts, heart-rate values and time span. The collection is set on the
 * result only if some segment yielded samples.
 */
package com.renvaria.android.activitymodes.repository

import android.content.Context
import com.renvaria.android.activitymodes.database.entities.Sample
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.coveaccess.activitysession.BasketBallActivityDetails
import com.renvaria.coveaccess.activitysession.TraqActivityLogs
import com.renvaria.utils.utility.AppUtils
import java.util.Calendar
import kotlin.math.ceil

/**
 * Designed to encapsulate logic of preparing BasketBallActivityDetails
 * from the stored basketball samples of a workout session
 *
 * @property entityWorkoutSession: Workout Session
 * @property samples: All BasketBall(Active Types)
 * @property context Context
 */
class BasketBallLogsLoader(private val entityWorkoutSession: EntityWorkoutSession,
                           private val samples: List<Sample>,
                           private val context: Context) {

    /**
     * This suspends during the repository lookups, and it throws through !! when session_id or any
     * segment_id is null.
     */
    suspend fun load(): BasketBallActivityDetails {
        val basketBallActivityDetails = BasketBallActivityDetails()
        //Getting all basic BasketBall segment levels details
        val details = Formator.fillBasketBallDetails(basketBallActivityDetails,
            entityWorkoutSession, samples, context)
        val list = details.first
        val traqActivityLogs = details.second
        /*Level2: Looping to get each segments details*/
        if (list.size > 0) {
            // Set once any segment yields samples; if none do, traqActivityLogs on the result is
            // never assigned.
            var isAnyLogEntries = false
            for (seg in list) {
                val basketBallSamples =
                    WorkoutSessionRepository.getInstance(context)
                        .getBasketBallSamples(entityWorkoutSession.session_id!!, seg.segment_id!!)
                if (basketBallSamples != null && basketBallSamples.size > 0) {
                    isAnyLogEntries = true
                    // One log entry per block of 15 samples
                    val loopCount: Int = if (basketBallSamples.size >= 15) {
                        // For 20 samples this is ceil(20 / 15.0) = 2, and anything from 1 to 14
                        // samples falls to the single-block else branch.
                        ceil(basketBallSamples.size / 15.0).toInt()
                    } else {
                        1
                    }
                    /*Level3: Looping to get each segments activity logs details*/
                    for (i in 0 until loopCount) {
                        val log = TraqActivityLogs()
                        log.segmentId = seg.segment_id
                        val startIndex = i * 15
                        basketBallSamples[startIndex].sampleData.timeStamp
                        val mDate = Calendar.getInstance()
                        mDate.timeInMillis = basketBallSamples[startIndex].sampleData.timeStamp
                        // The start time is the block's first sample timestamp written as UTC in a
                        // zone-less pattern.
                        log.startTime = AppUtils.formatDateUTC(mDate.time,
                            "yyyy-MM-dd'T'HH:mm:ss")
                        val stepData = ArrayList<Int>()
                        val hrData = ArrayList<Int>()
                        // The inclusive end index is capped at the last sample, so 20 samples give
                        // the blocks 0–14 and 15–19.
                        for (j in startIndex..(
                                if (startIndex + 15 < basketBallSamples.size) {
                                    startIndex + 15 - 1
                                } else {
                                    basketBallSamples.size - 1
                                })) {
                            val data = basketBallSamples[j].sampleData
                            stepData.add(basketBallSamples[j].stepCount)
                            hrData.add(data.hr_value)
                        }

                        // The span scales with the block's sample count: 15 * steps_sampling_rate
                        // for a full block, and 5 * steps_sampling_rate for the tail of 20
                        // samples.
                        log.timeSpan = stepData.size * entityWorkoutSession.steps_sampling_rate
                        log.stepValues = stepData
                        log.hrValues = hrData
                        traqActivityLogs.add(log)
                    }
                }
            }
            // Every segment's logs land in the one shared collection, in segment order followed by
            // block order.
            if (isAnyLogEntries)
                basketBallActivityDetails.traqActivityLogs = traqActivityLogs
        }
        return basketBallActivityDetails
    }
}
