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
     * Builds the basketball details, then splits each segment's stored samples into activity logs
     * of at most 15 samples each.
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
            // The collected logs replace the details' log list only if some segment actually had
            // samples.
            var isAnyLogEntries = false
            for (seg in list) {
                val objects =
                    WorkoutSessionRepository.getInstance(context)
                        .getBasketBallSamples(entityWorkoutSession.session_id!!, seg.segment_id!!)
                if (objects != null && objects.size > 0) {
                    isAnyLogEntries = true
                    // One log entry per block of 15 samples
                    val loopCount: Int = if (objects.size >= 15) {
                        // For example, 40 samples make ceil(40 / 15.0) = 3 logs covering 0-14,
                        // 15-29 and 30-39. Fewer than 15 samples still make one log.
                        ceil(objects.size / 15.0).toInt()
                    } else {
                        1
                    }
                    /*Level3: Looping to get each segments activity logs details*/
                    for (i in 0 until loopCount) {
                        val logs1 = TraqActivityLogs()
                        logs1.segmentId = seg.segment_id
                        // Because loopCount is the ceiling of size / 15, every start index points
                        // at an existing sample.
                        val startIndex = i * 15
                        objects[startIndex].sampleData.timeStamp
                        val mDate = Calendar.getInstance()
                        // The log starts at the timestamp of the first sample in its block,
                        // formatted in UTC.
                        mDate.timeInMillis = objects[startIndex].sampleData.timeStamp
                        logs1.startTime = AppUtils.formatDateUTC(mDate.time,
                            "yyyy-MM-dd'T'HH:mm:ss")
                        val stepData = ArrayList<Int>()
                        val hrData = ArrayList<Int>()
                        // The range is inclusive, and the last block stops at size - 1 instead of
                        // running a full 15.
                        for (j in startIndex..(
                                if (startIndex + 15 < objects.size) {
                                    startIndex + 15 - 1
                                } else {
                                    objects.size - 1
                                })) {
                            val data = objects[j].sampleData
                            stepData.add(objects[j].stepCount)
                            hrData.add(data.hr_value)
                        }

                        // With 10 samples left in the last block, the span is 10 *
                        // steps_sampling_rate, not 15 times the rate.
                        logs1.timeSpan = stepData.size * entityWorkoutSession.steps_sampling_rate
                        logs1.stepValues = stepData
                        logs1.hrValues = hrData
                        traqActivityLogs.add(logs1)
                    }
                }
            }
            if (isAnyLogEntries)
                basketBallActivityDetails.traqActivityLogs = traqActivityLogs
        }
        return basketBallActivityDetails
    }
}
