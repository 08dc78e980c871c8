/*
 * Passes a list of session data requests from the server to the repository for saving; any
 * exception, including one from a null list, is printed and swallowed.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest

internal class SessionListUploader(
    private val repository: WorkoutSessionRepository,
    private val postActivitySessionDataRequestList: List<PostActivitySessionDataRequest>?
) {

    suspend fun upload() {
        try {
            repository.saveSessionsFromServer(postActivitySessionDataRequestList!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
