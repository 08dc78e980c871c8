/*
 * Syncs locally stored nearby-device data to the server, either straight from the app or by
 * posting an event that asks the band for its data. One instance per process comes from the
 * companion SingletonHolder, and it registers itself on the event bus when created. In the app
 * path syncData notifies the listener itself. In the band path the listener stays pending until
 * onSyncFromBandCompleted or onNearbySyncFailed runs, and whichever runs first clears it. Uploads
 * are throttled by comparing the last upload time with the stored API frequency in minutes.
 */
package com.renvaria.contacttracing

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renvaria.contacttracing.db.repository.NearByDeviceRepository
import com.renvaria.contacttracing.utils.PreferenceManager
import com.renvaria.contacttracing.utils.preference.model.NearbyTrackingBeanPref
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Contact tracing sync used to sync the local nearby data to server
class NearBySyncHelper private constructor(val context: Context) {

    /**
     * The companion supplies getInstance(context), so the private constructor runs at most once;
     * later calls return the first instance whatever Context they pass.
     */
    companion object : SingletonHolder<NearBySyncHelper, Context>(::NearBySyncHelper)

    val TAG = "NearBySyncHelper"
    /**
     * Holds at most one pending caller, and each notify site calls it and then sets it to null so
     * it fires once. A new syncData call replaces any listener still pending.
     */
    var syncListener: SyncListener? = null

    /**
     * Main-looper handler used only to delay the delete command sent after band data arrives.
     */
    var cmdHandler: Handler? = null

    init {
        CoveEventBusManager.getInstance().eventBus.register(this)
        cmdHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Monitor for the body of syncData, so concurrent calls check the preferences and pick a path
     * one at a time.
     */
    val LOCK: Any = ""


    interface SyncListener {
        fun onSyncComplete()
        fun onSyncFailed(message: String)
    }


    /**
     * isManual is only forwarded in the band event and plays no part in the app path.
     */
    fun syncData(isSourceBand: Boolean, listener: SyncListener,isManual: Boolean=false) {
        this.syncListener = listener


        synchronized(LOCK) {

            if (PreferenceManager.getInstance(context).isContactTracingEnable) {

                if (isSourceBand) {
                    CoveEventBusManager.getInstance().eventBus.post(SyncNearByDataFromBand(isManual))
                } else {

                    // Example: with apiFrequency 15, the limit is 900000 ms, so an upload 10
                    // minutes ago (600000 ms) makes this true and the sync is reported as failed.
                    if (System.currentTimeMillis() - PreferenceManager.getInstance(context).lastUpdateNearByDeviceApi < TimeUnit.MINUTES.toMillis(
                            PreferenceManager.getInstance(
                                context
                            ).apiFrequency
                        )
                    ) {

                        LogHelper.i(
                            TAG,
                            "Last updated time is less than the api frequency"
                        )
                        if (this.syncListener != null) {

                            this.syncListener?.onSyncFailed(context.getString(R.string.last_updated_time_is_less_))
                            this.syncListener = null
                        }
                    } else {
                        // The listener is told the sync completed as soon as this call returns.
                        NearByIotDevice.getInstance(context)
                            .saveNearByDeviceToServer("APP")

                        if (this.syncListener != null) {

                            this.syncListener?.onSyncComplete()
                            this.syncListener = null
                        }
                    }
                }

            } else {
                LogHelper.d(TAG, "Contact tracing is disabled")
                if (this.syncListener != null) {

                    this.syncListener?.onSyncFailed(context.getString(R.string.contact_tracing_disabled))
                    this.syncListener = null
                }
            }

        }
    }

    val nearByTracingData: NearbyTrackingBeanPref get() = PreferenceManager.getInstance(context).nearByTracingData

    /**
     * Skips both the contact-tracing enable check and the frequency throttle, and only chooses the
     * source tag.
     */
    fun forceUpdateTheLocalDataToServer(isSourceBand: Boolean) {
        if (isSourceBand) {
            NearByIotDevice.getInstance(context)
                .saveNearByDeviceToServer("BAND")

        } else {
            NearByIotDevice.getInstance(context)
                .saveNearByDeviceToServer("APP")
        }
    }

    fun saveNearByTracking(nearbyTrackingBean: NearbyTrackingBeanPref) {
        PreferenceManager.getInstance(context).saveNearByTracking(nearbyTrackingBean)
    }

    fun saveDeviceFirmwareVersion(fwVersion: String) {
        PreferenceManager.getInstance(context).saveDeviceFirmwareVersion(fwVersion)
    }

    /**
     * Stored as a Long and read back by both throttle checks as minutes.
     */
    fun saveApiFrequency(postIotUserNearby: Int) {
        PreferenceManager.getInstance(context).saveApiFrequency(postIotUserNearby.toLong())
    }

    /**
     * Reports a failed band sync to a listener still pending from syncData; if none is pending,
     * nothing happens.
     */
    fun onNearbySyncFailed(message: String) {
        if (this.syncListener != null) {
            this.syncListener?.onSyncFailed(message)
            this.syncListener = null
        }
    }


    /* Nearby band sync is completed once the data is received from the band */
    fun onSyncFromBandCompleted(syncNearByDataFromBandCompleted: SyncNearByDataFromBandCompleted) {

        // The listener learns of completion before the devices are stored or uploaded, so
        // completion here means only that data was received.
        if (this.syncListener != null) {
            this.syncListener?.onSyncComplete()
            this.syncListener = null
        }

        if (!AppUtils.isEmpty(syncNearByDataFromBandCompleted.devicesList)) {


            // Sent 1000 ms later, and only when the band returned devices, so an empty read never
            // clears the band.
            cmdHandler?.postDelayed({

                GlobalScope.launch(Dispatchers.Main) {
                    CoveEventBusManager.getInstance().eventBus.post(DeleteNearByDataFromBand())
                    LogHelper.d(TAG, "Sending delete contact tracing data cmd")
                }

            }, 1000)

        } else {

            LogHelper.e(
                TAG,
                "The Nearby By device list is empty so not sending delete command"
            )
        }

        // On the IO dispatcher, devices are inserted first and the upload is then gated with >=,
        // so an elapsed time exactly equal to the frequency counts as due.
        GlobalScope.launch(Dispatchers.IO) {
            val nearByDeviceRepository = NearByDeviceRepository.getInstance(context)

            nearByDeviceRepository.insertListOfDevices(syncNearByDataFromBandCompleted.devicesList)

            val apiFrequency = PreferenceManager.getInstance(context).apiFrequency/* in minutes*/

            if (System.currentTimeMillis() - PreferenceManager.getInstance(context).lastUpdateNearByDeviceApi >= TimeUnit.MINUTES.toMillis(
                    apiFrequency
                )) {

                NearByIotDevice.getInstance(context).saveNearByDeviceToServer("BAND")

            } else {
                LogHelper.i(
                    TAG,
                    "Last updated time is less than the api frequency $apiFrequency minutes"
                )
            }
        }

    }

}
