package com.renvaria.android.leonardo.dashboard

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.BatteryLevelRequest
import com.renvaria.android.bleabstract.request.BleBaseRequest
import com.renvaria.android.bleabstract.request.HeartRateDataRequest
import com.renvaria.android.bleabstract.request.LiveStepsControlRequest
import com.renvaria.android.bleabstract.request.SleepDataRequest
import com.renvaria.android.bleabstract.request.SportModeRequest
import com.renvaria.android.bleabstract.request.StepsDataRequest
import com.renvaria.android.bleabstract.response.BatteryLevelResponse
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.leonardo.enum_.PermissionType
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.ViewModelListener
import com.renvaria.utils.permissions.PermissionUtils
import com.renvaria.utils.utility.LogHelper
import java.util.Calendar

/**
 * The dashboard's view model, shared with its tabs: the band sync (steps, heart rate and sleep
 * history of the last week, then the battery level), its state, and the live-steps and GPS-run
 * commands relayed to the band.
 */
class ViewModelActivityDashboard(application: Application) : AndroidViewModel(application) {

    val TAG: String = ViewModelActivityDashboard::class.java.simpleName
    val mContext: Context = application.applicationContext

    /** The screen that runs permission checks for this model (the storage check of "share"). */
    var mListener: PermissionListener? = null
    private var viewModelListener: ViewModelListener? = null

    val syncStateLiveData = MutableLiveData<SyncState>(SyncState.IDLE)

    /** Non-blank (the level in percent) when the band's battery is low after a sync. */
    val batteryUpdate = MutableLiveData<String>()

    fun setViewModelListener(listener: ViewModelListener) {
        viewModelListener = listener
    }

    private fun bleApi() = BleApiManager.getInstance(mContext).bleApi

    private fun setSyncState(state: SyncState) {
        if (Looper.myLooper() == Looper.getMainLooper()) syncStateLiveData.value = state
        else syncStateLiveData.postValue(state)
    }

    fun registerConnectionStatus(owner: LifecycleOwner, observer: Observer<ConnectionStatus>) {
        bleApi().registerConnectionStatus().observe(owner, observer)
    }

    /** Subscribes again to the live data of the (restarted) band service. */
    fun fetchLiveDataInstance() {
        bleApi().registerLiveStepsData()
        bleApi().registerLiveHealthData()
    }

    /**
     * Reads the history stored on the band, one request after the other. Runs only when no sync is
     * going on and the band is connected; a failing request ends the sync with onDataFailure.
     */
    fun syncData() {
        if (syncStateLiveData.value == SyncState.SYNINCING) return
        if (bleApi().connectionStatus != ConnectionStatus.CONNECTED) {
            viewModelListener?.onDataFailure("Band not connected")
            return
        }
        setSyncState(SyncState.SYNINCING)
        val end = Calendar.getInstance().time
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }.time
        val requests: List<BleBaseRequest> = listOf(
            StepsDataRequest(), HeartRateDataRequest(start, end), SleepDataRequest(start, end)
        )
        runSyncRequests(requests, 0)
    }

    private fun runSyncRequests(requests: List<BleBaseRequest>, index: Int) {
        if (index >= requests.size) {
            readBatteryLevel()
            return
        }
        bleApi().getData(requests[index], object : DataResultListener {
            override fun onDataResponse(response: BleBaseResponse) {
                LogHelper.d(TAG, "synced ${requests[index].javaClass.simpleName}")
                runSyncRequests(requests, index + 1)
            }

            override fun onDataError(error: BleBaseError) {
                setSyncState(SyncState.IDLE)
                viewModelListener?.onDataFailure(error.toString())
            }
        })
    }

    private fun readBatteryLevel() {
        bleApi().getData(BatteryLevelRequest(), object : DataResultListener {
            override fun onDataResponse(response: BleBaseResponse) {
                val level = (response.responseData as? BatteryLevelResponse)?.batteryLevel
                if (level != null && level < LOW_BATTERY_LEVEL) batteryUpdate.postValue(level.toString())
                notifySyncComplete()
            }

            override fun onDataError(error: BleBaseError) {
                notifySyncComplete()
            }
        })
    }

    fun notifySyncComplete() {
        setSyncState(SyncState.IDLE)
        viewModelListener?.onSuccess()
    }

    fun startLiveSteps(enable: Boolean) {
        sendSetting(LiveStepsControlRequest.Builder(enable).build())
    }

    /** Puts the band in the sport mode of the activity and turns live steps on. */
    fun startLiveStepsGpsRunWithActivityModeCommand(activityMode: ActivityMode) {
        val request = SportModeRequest.Builder().setIsIndoor(false).setModes(
            activityMode == ActivityMode.WALK, activityMode == ActivityMode.RUN,
            activityMode == ActivityMode.CYCLE, false, activityMode == ActivityMode.HIKING
        ).build()
        sendSetting(request)
        startLiveSteps(true)
    }

    fun pauseLiveStepsGpsRunWithActivityModeCommand() = startLiveSteps(false)

    fun resumeLiveStepsGpsRunWithActivityModeCommand() = startLiveSteps(true)

    fun stopLiveStepsGpsRunWithActivityModeCommand() = startLiveSteps(false)

    private fun sendSetting(request: BleBaseRequest) {
        bleApi().setUserSettings(request, object : SettingsResultListener {
            override fun onSettingsResponse(response: BleBaseResponse) {}

            override fun onSettingsError(error: BleBaseError) {
                LogHelper.d(TAG, "setting failed: $error")
            }
        })
    }

    /** Asks the screen for the storage permission; granted goes straight to onPermissionSuccess. */
    fun checkStoragePermission() {
        val listener = mListener ?: return
        listener.checkPermssion(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            object : PermissionUtils.PermissionAskListener {
                override fun onPermissionAsk() = listener.askPermission(PermissionType.STORAGE)
                override fun onPermissionPreviouslyDenied() = listener.onPermissionDenied(PermissionType.STORAGE)
                override fun onPermissionDisabled() = listener.onPermissionDisabled(PermissionType.STORAGE)
                override fun onPermissionGranted() = listener.onPermissionSuccess(PermissionType.STORAGE)
            })
    }

    /* Server jobs of the dashboard start; CoveApi has no endpoints for them yet, so they log only. */
    fun getConfigUrlsFromServer() = LogHelper.d(TAG, "getConfigUrlsFromServer: no endpoint")

    fun updateRegistrationToServer() = LogHelper.d(TAG, "updateRegistrationToServer: no endpoint")

    fun saveSPO2DataToServer() = LogHelper.d(TAG, "saveSPO2DataToServer: no endpoint")

    companion object {
        const val LOW_BATTERY_LEVEL = 25
    }
}
