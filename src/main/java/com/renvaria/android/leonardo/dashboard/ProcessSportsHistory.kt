/*
 * Stores one activity-mode summary received over BLE as a workout session, its segment and, when
 * present, its step and heart-rate samples. When the response is marked complete, the dashboard is
 * notified and unsynced sessions are sent to the server in a background coroutine.
 */
package com.renvaria.android.leonardo.dashboard

import com.renvaria.android.activitymodes.repository.WorkoutSessionRepository
import com.renvaria.android.activitymodes.utils.WorkoutUtils
import com.renvaria.android.bleabstract.response.ActivityModeSummaryResponse
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.khjstyledb.heartrate.model.SessionHR
import com.renvaria.khjstyledb.walk.model.SessionSteps
import com.renvaria.utils.utility.LogHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend fun ViewModelActivityDashboard.processSportsHistory(bleResponse: BleBaseResponse) {
    // The caller must pass a response whose data is an activity-mode summary, or this cast throws.
    val sportsHistoryResponse = bleResponse.responseData as ActivityModeSummaryResponse
    LogHelper.d(TAG, "sportsHistoryResponse Date " + sportsHistoryResponse.date + " -- " + sportsHistoryResponse.startDateTime)
    val session = buildSession(sportsHistoryResponse)
    WorkoutSessionRepository.getInstance(mContext).insertSession(session)
    // Converts the start from milliseconds to whole seconds as text, e.g. 1234567 gives "1234",
    // which the segment and the samples share.
    val mTs = (session.start_time / 1000).toString()
    val sessionSegment = buildSessionSegment(session, mTs)
    WorkoutSessionRepository.getInstance(mContext).insertSessionSegment(sessionSegment)
    // Samples are stored only when the device sent any steps or heart rate data
    if (!sportsHistoryResponse.stepsSampleList!!.isEmpty() || !sportsHistoryResponse.heartRateSampleList!!.isEmpty()) {
        val activityMode =
            WorkoutUtils.getActivityMode(sportsHistoryResponse.activityMode)
        insertSessionSamples(
            activityMode,
            sportsHistoryResponse.stepsSampleList as ArrayList<SessionSteps>,
            sportsHistoryResponse.heartRateSampleList as ArrayList<SessionHR>,
            session.session_id!!,
            mTs
        )
    }
    // The notification and upload start only after this session's rows above have been inserted.
    if (sportsHistoryResponse.isComplete) {
        LogHelper.d(TAG, "sportsHistoryResponse isComplete = true")
        notifySyncComplete()
        GlobalScope.launch {
            WorkoutSessionRepository.getInstance(mContext).saveUnSyncedSessionsToServer()
        }
    }
}
