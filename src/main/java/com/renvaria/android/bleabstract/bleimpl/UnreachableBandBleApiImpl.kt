/*
 * Base for BleApi implementations whose device is never reached. Each operation either does
 * nothing, returns a fixed disconnected or empty value, or answers its listener with an error
 * built from the name the subclass passes in. The only mutable state is busyStatus.
 */
package com.renvaria.android.bleabstract.bleimpl

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvaria.android.bleabstract.api.BleApi
import com.renvaria.android.bleabstract.error.Error
import com.renvaria.android.bleabstract.error.Type
import com.renvaria.android.bleabstract.listeners.ConnectionResultListener
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.models.BusyStatus
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceSupportedFeatures
import com.renvaria.android.bleabstract.models.PPGData
import com.renvaria.android.bleabstract.request.BleBaseRequest
import com.renvaria.android.bleabstract.request.ConnectRequest
import com.renvaria.android.bleabstract.request.ScanDeviceRequest
import com.renvaria.android.bleabstract.response.*

/**
 * A BleApi for a device the app has no way to reach (the phone-only motion sensor, the PC-60F
 * oximeter): it is never connected, supports nothing, and says so to every request.
 */
abstract class UnreachableBandBleApiImpl(private val deviceName: String) : BleApi {

    // Built on each read. For example, PC60FBleApiImpl yields "PC-60F oximeter cannot be reached
    // by this app".
    private val message get() = "$deviceName cannot be reached by this app"
    // setBusyStatus and getBusyStatus round-trip through this field, and nothing else reads it.
    private var busyStatus = BusyStatus.IDLE
    // Lazy, so one instance is made on first request and the same one is returned afterwards.
    private val features by lazy { DeviceSupportedFeatures() }
    // One shared LiveData that starts at DISCONNECTED and is never posted to.
    private val connectionStatusData = MutableLiveData(ConnectionStatus.DISCONNECTED)

    // The error reaches the listener before scan returns.
    override fun scan(request: ScanDeviceRequest, listener: ScanResultListener) = listener.onError(message)
    override fun stopScan() {}
    override fun isScanResultReturnedImmediately() = true

    // Connecting fails with the DEVICE_NOT_CONNECTED type, and disconnect answers with a normal
    // DISCONNECTED response rather than an error.
    override fun connect(request: ConnectRequest, listener: ConnectionResultListener) =
        listener.onError(Error(Type.DEVICE_NOT_CONNECTED, message))
    override fun disconnect(listener: ConnectionResultListener) =
        listener.onConnectionResponse(ConnectionStatus.DISCONNECTED)
    override fun setConnectionChangeListener(listener: ConnectionResultListener) {}
    override fun getConnectionStatus() = ConnectionStatus.DISCONNECTED
    override fun registerConnectionStatus(): LiveData<ConnectionStatus> = connectionStatusData
    override fun getConnectionInfo(): ConnectionInfo? = null
    override fun getMacAddress() = ""
    override fun getDeviceSupportedFeatures(): DeviceSupportedFeatures = features

    // Both errors carry the request's bleCommand, so callers can match each error to the request
    // that caused it.
    override fun getData(request: BleBaseRequest, listener: DataResultListener) =
        listener.onDataError(BleBaseError(message, request.bleCommand))
    override fun setUserSettings(request: BleBaseRequest, listener: SettingsResultListener) =
        listener.onSettingsError(BleBaseError(message, request.bleCommand))

    // Each call returns a new empty LiveData that is never fed, while the four PPG, SpO2, wave and
    // watch-face calls return null.
    override fun registerLiveStepsData(): LiveData<LiveStepsData> = MutableLiveData()
    override fun registerLiveHealthData(): LiveData<LiveHealthData> = MutableLiveData()
    override fun registerForLiveTemperatureData(): LiveData<LiveTemperatureData> = MutableLiveData()
    override fun registerForLiveEcgData(): LiveData<LiveECGDataResponse> = MutableLiveData()
    override fun registerLivePPGData(): MutableLiveData<PPGData>? = null
    override fun registerLiveSpo2Data(): MutableLiveData<Spo2Response>? = null
    override fun registerLiveSpo2WaveData(): MutableLiveData<Spo2WaveResponse>? = null
    override fun registerLiveWatchFaceUploadData(): MutableLiveData<LiveWatchFaceUploadPercentage>? = null

    override fun getBusyStatus() = busyStatus
    override fun setBusyStatus(value: BusyStatus) { busyStatus = value }
    // Termination is always allowed, and the queue and service calls are no-ops.
    override fun canTerminateConnectionNow() = true
    override fun cleanUpCommands() {}
    override fun clearCommandQueue() {}
    override fun isBluetoothServiceRunning() = false
    override fun restartService() {}
    override fun stopService() {}
    override fun stopServiceAndRetainMacAddress() {}
    override fun unpairDevice() {}
}
