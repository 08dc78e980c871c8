package com.renvaria.android.bleabstract.bleimpl

import android.content.Context
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.request.LiveStepsControlRequest
import com.renvaria.android.bleabstract.request.ScanDeviceRequest
import com.renvaria.sdk.ble.scan.AssociationResult
import com.renvaria.sdk.ble.scan.model.BleDevice

/**
 * J-Style 1963YH: watch faces (position, change, custom image), temperature and SpO2 measuring. Scans with its $3
 * piece (or associates through $2); on a new connection live steps, then heart rate ($27), then
 * temperature ($28) go off, the chain stopping at the first error.
 */
class JStyle1963YHBleApiImpl private constructor(context: Context) : JStyleBaseBleApiImpl(context) {

    override val hasTemperature = true
    override val hasWatchFaces = true
    override val hasSpo2 = true

    override fun scanRunnable(request: ScanDeviceRequest, listener: ScanResultListener): Runnable =
        `JStyle1963YHBleApiImpl$3`(this, request, listener)

    override fun associationResult(request: ScanDeviceRequest, listener: ScanResultListener): AssociationResult =
        `JStyle1963YHBleApiImpl$2`(this, request, listener)

    override fun stopLiveStreams() =
        setUserSettings(LiveStepsControlRequest.Builder(false).build(), `JStyle1963YHBleApiImpl$27`(this))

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
