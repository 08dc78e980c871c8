/*
 * Sends stored nearby-device records to the server in the background. Connectivity is checked on
 * the caller's thread. A coroutine on the IO dispatcher then reads the rows for one timestamp,
 * needs a tracker id, builds the request through SeverFormatter and passes it to
 * SocialDistanceManger. Only a successful response records the upload time and deletes rows by
 * that same timestamp. The companion gives callers a shared instance, so nearByDevicReq is shared
 * by every call made through it.
 */
package com.renvaria.contacttracing

import android.content.Context
import com.renvaria.contacttracing.db.entity.DevicesEntity
import com.renvaria.contacttracing.db.formatter.SeverFormatter
import com.renvaria.contacttracing.db.repository.NearByDeviceRepository
import com.renvaria.contacttracing.utils.ContactTracingUtils
import com.renvaria.contacttracing.utils.PreferenceManager
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.contacttracing.SocialDistanceManger
import com.renvaria.coveaccess.contacttracing.model.NearByDeviceReq
import com.renvaria.coveaccess.contacttracing.model.NearByDeviceRes
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.utils.utility.LogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NearByIotDevice(val context: Context) {
    lateinit var deviceEntityListByBand: List<DevicesEntity>
    val TAG = "NearByIotDevice"
    /**
     * Overwritten by each upload, so it only holds the request built most recently.
     */
    var nearByDevicReq: NearByDeviceReq? = null


    fun saveNearByDeviceToServer(sourceType:String) {
        val isNetConnected = ContactTracingUtils().isNetConnected(context)
        if (!isNetConnected) {
            LogHelper.i(TAG, "No internet")
            return
        }

        // Captured once so that the query, the formatter and the later delete all use one value.
        val timeStamp = System.currentTimeMillis()

        LogHelper.i(TAG, "Request Body creation")

        // The method returns at once and the upload finishes later, so callers get no result or
        // error back.
        GlobalScope.launch(Dispatchers.IO) {
            // Stop when nothing is stored for this timestamp
            NearByDeviceRepository.getInstance(context) .getDeviceListbyTimestamp(timeStamp) ?: return@launch

            val deviceList = NearByDeviceRepository.getInstance(context)
                .getDeviceListbyTimestamp(timeStamp)
            // A non-null but empty list also stops here, and no request is built.
            if (deviceList.isEmpty()) {
                return@launch
            }
            val mServerFormatter = SeverFormatter()
            val appTrackerId = PreferenceManager.getInstance(context).appTrackerId
            // Without a tracker id (registration not answered yet) nothing is sent; the rows stay
            // stored for an upload once registration has given one.
            if (appTrackerId == null) {
                LogHelper.i(TAG, "No tracker id yet")
                return@launch
            }
            nearByDevicReq = mServerFormatter.getNearByDeviceFrom(sourceType,
                    appTrackerId, context, timeStamp
            )
            // A null request from the formatter sends nothing and deletes nothing.
            if (nearByDevicReq != null) {
                SocialDistanceManger.saveNearbyDeviceDataToServer(nearByDevicReq, object :
                    CoveApiListener<NearByDeviceRes, CoveApiErrorModel> {
                    override fun onSuccess(response: NearByDeviceRes?) {
                        LogHelper.i(TAG, "api success")
                        PreferenceManager.getInstance(context).saveLastUpdateNearByDeviceApi(System.currentTimeMillis())
                        GlobalScope.launch(Dispatchers.IO) {
                            // Deleting only after success keeps the rows for the next call when
                            // the request fails.
                            NearByDeviceRepository.getInstance(context).deleteListFromTimestamp(timeStamp)
                        }
                    }

                    // Nothing is retried here; the stored rows stay for a later call.
                    override fun onError(error: CoveApiErrorModel?) {
                        LogHelper.i(TAG, "api failure")
                    }
                })
            }
        }

    }

    companion object : SingletonHolder<NearByIotDevice, Context>(::NearByIotDevice)
}
