package com.renvaria.android.bleabstract.bleimpl

import android.content.Context
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.request.LiveStepsControlRequest
import com.renvaria.android.bleabstract.request.ScanDeviceRequest
import com.renvaria.sdk.ble.scan.AssociationResult
import com.renvaria.sdk.ble.scan.model.BleDevice

/**
 * J-Style 1810G: keeps temperature history and streams temperature. Scans with
 * JStyle1810GScanRunnable (or associates through JStyle1810GAssociationResult) and, on a new
 * connection, switches live steps, then heart rate (JStyle1810GLiveHeartRateOff), then temperature
 * (JStyle1810GLiveTemperatureOff) off, going on whatever each step answers.
 */
class JStyle1810GBleApiImpl private constructor(context: Context) : JStyleBaseBleApiImpl(context) {

    override val hasTemperature = true

    override fun scanRunnable(request: ScanDeviceRequest, listener: ScanResultListener): Runnable =
        JStyle1810GScanRunnable(this, request, listener)

    override fun associationResult(request: ScanDeviceRequest, listener: ScanResultListener): AssociationResult =
        JStyle1810GAssociationResult(this, request, listener)

    override fun stopLiveStreams() =
        setUserSettings(LiveStepsControlRequest.Builder(false).build(), JStyle1810GLiveHeartRateOff(this))

    companion object {
        @JvmField
        var context: Context? = null
        private var instance: JStyle1810GBleApiImpl? = null

        @JvmStatic
        fun getInstance(context: Context): JStyle1810GBleApiImpl =
            instance ?: JStyle1810GBleApiImpl(context).also { instance = it; this.context = it.appContext }

        @JvmStatic
        fun handleScanResults(
            impl: JStyle1810GBleApiImpl, devices: List<BleDevice>, complete: Boolean,
            request: ScanDeviceRequest, listener: ScanResultListener
        ) = impl.deliverScanResult(devices, complete, request, listener)
    }
}
