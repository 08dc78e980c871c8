package com.renvaria.android.bleabstract.bleimpl

import android.content.Context
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.ScanResultListener
import com.renvaria.android.bleabstract.models.BleCommand
import com.renvaria.android.bleabstract.request.BleBaseRequest
import com.renvaria.android.bleabstract.request.EcgDataRequest
import com.renvaria.android.bleabstract.request.LiveStepsControlRequest
import com.renvaria.android.bleabstract.request.ScanDeviceRequest
import com.renvaria.android.bleabstract.response.ECGResultResponse
import com.renvaria.sdk.ble.api.request.HeartRateMeasurementReq
import com.renvaria.sdk.ble.scan.AssociationResult
import com.renvaria.sdk.ble.scan.model.BleDevice

/**
 * The Smart-T band: a Leonardo band that also records ECG. An ECG window runs from
 * setEcgStartDate to setEcgEndDate: EcgDataRequest switches the band's measurement on, the raw
 * samples streaming in meanwhile are kept, and closing the window switches it off again.
 */
class SmartTBleApiImpl private constructor(context: Context) : LeonardoBleApiImpl(context) {

    var ecgWindowStart: String? = null
        private set
    var ecgWindowEnd: String? = null
        private set
    /** The samples of the current (or last) window. */
    val ecgSamples = ArrayList<Int>()

    fun setEcgStartDate(date: String) {
        ecgWindowStart = date
        ecgWindowEnd = null
        ecgSamples.clear()
    }

    fun setEcgEndDate(date: String) {
        if (ecgWindowStart == null || ecgWindowEnd != null) return
        ecgWindowEnd = date
        send(HeartRateMeasurementReq(false), BleCommand.CONNECT, {}) {}
    }

    /** The window as it stands: start, end and what the samples say. */
    fun getEcgResult(): ECGResultResponse {
        val result = ECGResultResponse()
        result.startDateTime = ecgWindowStart
        result.endDateTime = ecgWindowEnd
        result.queueEcg = ArrayList(ecgSamples)
        return result
    }

    override fun onLiveEcg(samples: List<Int>) {
        if (ecgWindowStart != null && ecgWindowEnd == null) ecgSamples.addAll(samples)
        super.onLiveEcg(samples)
    }

    override fun getBandData(request: BleBaseRequest, listener: DataResultListener) {
        if (request !is EcgDataRequest) return super.getBandData(request, listener)
        send(HeartRateMeasurementReq(request.isEnabled), request.bleCommand, { listener.onDataError(it) }) {
            listener.onDataResponse(response(request, getEcgResult()))
        }
    }

    override fun scanRunnable(request: ScanDeviceRequest, listener: ScanResultListener): Runnable =
        ScanDeviceRunnable(this, request, listener)

    override fun associationResult(request: ScanDeviceRequest, listener: ScanResultListener): AssociationResult =
        ScanAssociationResultListener(this, request, listener)

    /** Live steps off, then live heart rate off whatever the first answer was. */
    override fun onBandConnected() =
        setUserSettings(LiveStepsControlRequest.Builder(false).build(), DisableHeartRateSettingsListener(this))

    companion object {
        @JvmField
        var context: Context? = null
        private var instance: SmartTBleApiImpl? = null

        @JvmStatic
        fun getInstance(context: Context): SmartTBleApiImpl =
            instance ?: SmartTBleApiImpl(context).also { instance = it; this.context = it.appContext }

        @JvmStatic
        fun processScanResult(
            impl: SmartTBleApiImpl, devices: List<BleDevice>, complete: Boolean,
            request: ScanDeviceRequest, listener: ScanResultListener
        ) = impl.deliverScanResult(devices, complete, request, listener)
    }
}
