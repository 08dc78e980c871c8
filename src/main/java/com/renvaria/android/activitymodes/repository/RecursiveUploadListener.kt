/*
 * Handles the reply to posting one session header from a list, then asks the repository to post
 * the next index, so the list is sent one item at a time. On success, the session at the current
 * index is marked as sent and saved. On error, that session is left unmarked and the chain moves
 * on. Each continuation runs in a GlobalScope coroutine.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.activitysession.PostActivitySessionHeaderResponse
import com.renvaria.coveaccess.model.CoveApiErrorModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class RecursiveUploadListener(
    private val repository: WorkoutSessionRepository,
    private val list: List<EntityWorkoutSession>,
    private val index: Int
) : CoveApiListener<PostActivitySessionHeaderResponse, CoveApiErrorModel> {

    override fun onError(error: CoveApiErrorModel?) {
        GlobalScope.launch {
            if (index < list.size) {
                repository.postActivitySessionDataRequestInRecursion(list, index + 1)
            }
        }
    }

    override fun onSuccess(response: PostActivitySessionHeaderResponse?) {
        val session = list[index]
        session.setIssenttoserver(true)
        GlobalScope.launch {
            repository.updateSession(session)
            // The update finishes before the next post starts, so the sent flag is stored before
            // the chain advances.
            if (index < list.size) {
                repository.postActivitySessionDataRequestInRecursion(list, index + 1)
            }
        }

    }
}
