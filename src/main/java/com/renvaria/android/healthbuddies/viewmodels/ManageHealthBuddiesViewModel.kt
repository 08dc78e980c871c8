package com.renvaria.android.healthbuddies.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renvaria.android.healthbuddies.R
import com.renvaria.coveaccess.CoveApi
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.healthbuddies.HealthBuddiesRes
import com.renvaria.coveaccess.healthbuddies.HealthBuddy
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.utils.CoveCallback
import com.renvaria.utils.utility.LogHelper
import retrofit2.Call

/**
 * Loads the user's health buddies from the server and resends, cancels or revokes them; every
 * change reloads the list.
 */
class ManageHealthBuddiesViewModel(private val app: Application) : AndroidViewModel(app) {

    /** True while a server call runs. */
    val loading = MutableLiveData<Boolean>()

    /** True when mListdata holds any buddy, false when both lists are empty or loading failed. */
    val loadViewWithData = MutableLiveData<Boolean>()

    /**
     * Accepted buddies under the my_health_buddies title, then pending invitations under the
     * pending_requests title.
     */
    var mListdata: LinkedHashMap<String, List<HealthBuddy>>? = null

    fun manageAllBuddies() {
        call(CoveApi.getService().getHealthBuddies(CoveApi.getCustomHeaders())) { response ->
            val data = response?.data
            val lists = LinkedHashMap<String, List<HealthBuddy>>()
            lists[app.getString(R.string.my_health_buddies)] = data?.healthBuddies ?: emptyList()
            lists[app.getString(R.string.pending_requests)] = data?.pendingRequests ?: emptyList()
            mListdata = lists
            loadViewWithData.postValue(lists.values.any { it.isNotEmpty() })
        }
    }

    fun reInviteHealthBuddy(requestId: Int) {
        call(CoveApi.getService().resendHealthBuddyRequest(CoveApi.getCustomHeaders(), requestId)) { manageAllBuddies() }
    }

    fun cancelSentHealthBuddyRequest(requestId: Int) {
        call(CoveApi.getService().cancelHealthBuddyRequest(CoveApi.getCustomHeaders(), requestId)) { manageAllBuddies() }
    }

    fun deleteHealthBuddy(userId: Int) {
        call(CoveApi.getService().deleteHealthBuddy(CoveApi.getCustomHeaders(), userId)) { manageAllBuddies() }
    }

    /** Answers may come on any thread, so the LiveData values are posted. */
    private fun call(request: Call<HealthBuddiesRes>, onSuccess: (HealthBuddiesRes?) -> Unit) {
        loading.postValue(true)
        request.enqueue(CoveCallback(object : CoveApiListener<HealthBuddiesRes, CoveApiErrorModel> {
            override fun onSuccess(response: HealthBuddiesRes?) {
                loading.postValue(false)
                onSuccess(response)
            }

            override fun onError(error: CoveApiErrorModel?) {
                loading.postValue(false)
                LogHelper.e(TAG, error?.message)
                if (mListdata == null) loadViewWithData.postValue(false)
            }
        }) { body -> arrayOf(body.status, body.message) })
    }

    companion object {
        private const val TAG = "ManageHealthBuddiesVM"
    }
}
