package com.renvaria.android.bleabstract.bleimpl

import android.content.Context
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.request.LiveStepsControlRequest
import com.renvaria.android.bleabstract.request.ScanDeviceRequest
import com.renvaria.sdk.ble.scan.AssociationResult
import com.renvaria.sdk.ble.scan.model.BleDevice

/**
 * J-Style 1963YH: watch faces (position, change, custom image), temperature and SpO2 measuring. Scans with
 * JStyle1963YHScanRunnable (or associates through JStyle1963YHAssociationResult); on a new connection
 * live steps, then heart rate (JStyle1963YHLiveHeartRateOff), then temperature
 * (JStyle1963YHLiveTemperatureOff) go off, the chain stopping at the first error.
 */
class JStyle1963YHBleApiImpl private constructor(context: Context) : JStyleBaseBleApiImpl(context) {

    override val hasTemperature = true
    override val hasWatchFaces = true
    override val hasSpo2 = true

    override fun scanRunnable(request: ScanDeviceRequest, listener: ScanResultListener): Runnable =
        JStyle1963YHScanRunnable(this, request, listener)

    override fun associationResult(request: ScanDeviceRequest, listener: ScanResultListener): AssociationResult =
        JStyle1963YHAssociationResult(this, request, listener)

    override fun stopLiveStreams() =
        setUserSettings(LiveStepsControlRequest.Builder(false).build(), JStyle1963YHLiveHeartRateOff(this))

    companion object {
        @JvmField
        var context: Context? = null
        private var instance: JStyle1963YHBleApiImpl? = null

        @JvmStatic
        fun getInstance(context: Context): JStyle1963YHBleApiImpl =
            instance ?: JStyle1963YHBleApiImpl(context).also { instance = it; this.context = it.appContext }

        @JvmStatic
        fun handleScanResult(
            impl: JStyle1963YHBleApiImpl, devices: List<BleDevice>, complete: Boolean,
            request: ScanDeviceRequest, listener: ScanResultListener
        ) = impl.deliverScanResult(devices, complete, request, listener)
    }
}
