package com.renvaria.socialdistance

import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.os.ParcelUuid
import com.renvaria.utils.utility.LogHelper

/**
 * Advertises the phone over Bluetooth LE with the social-distance service UUID and the device
 * name, so that other phones and bands running the scan can see it.
 */
class DeviceAdvertiser private constructor(private val context: Context) {

    private var name: String? = null
    private var serviceUuid: ParcelUuid = DEFAULT_SERVICE_UUID
    private var isAdvertising = false

    private val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            isAdvertising = true
        }

        override fun onStartFailure(errorCode: Int) {
            isAdvertising = false
            LogHelper.e(TAG, "Advertising failed: $errorCode")
        }
    }

    /**
     * Sets the name the phone advertises (it becomes the Bluetooth adapter's name) and the service
     * UUID; without it the adapter's own name and the default UUID are used.
     */
    fun initialize(name: String, serviceUuid: ParcelUuid) {
        this.name = name
        this.serviceUuid = serviceUuid
    }

    /** A second call while advertising runs does nothing. */
    fun startAdvertising() {
        if (isAdvertising) return
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        val advertiser = adapter?.bluetoothLeAdvertiser
        if (adapter == null || !adapter.isEnabled || advertiser == null) {
            LogHelper.e(TAG, "Bluetooth LE advertising is not available")
            return
        }
        try {
            name?.let { adapter.name = it }
            val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .setConnectable(false)
                .build()
            // a long phone name would make the advertisement too large: it then goes without the name
            val data = AdvertiseData.Builder()
                .setIncludeDeviceName(fitsInAdvertisement(name ?: adapter.name, serviceUuid))
                .addServiceUuid(serviceUuid)
                .build()
            advertiser.startAdvertising(settings, data, advertiseCallback)
        } catch (e: SecurityException) {
            LogHelper.e(TAG, "No Bluetooth advertise permission", e)
        }
    }

    /** A legacy advertisement holds 31 bytes: flags (3), the service UUID and the name, each with a 2-byte header. */
    private fun fitsInAdvertisement(name: String?, uuid: ParcelUuid): Boolean {
        val short = uuid.uuid.leastSignificantBits == BASE_UUID.leastSignificantBits &&
            (uuid.uuid.mostSignificantBits and 0xFFFFFFFFL) == BASE_UUID.mostSignificantBits
        val uuidBytes = if (!short) 16 else if (uuid.uuid.mostSignificantBits ushr 32 <= 0xFFFF) 2 else 4
        return 3 + 2 + uuidBytes + 2 + (name?.toByteArray(Charsets.UTF_8)?.size ?: 0) <= 31
    }

    fun stopAdvertising() {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        try {
            adapter?.bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
        } catch (e: SecurityException) {
            LogHelper.e(TAG, "No Bluetooth advertise permission", e)
        }
        isAdvertising = false
    }

    companion object {
        private const val TAG = "DeviceAdvertiser"
        private val BASE_UUID = java.util.UUID.fromString("00000000-0000-1000-8000-00805f9b34fb")
        internal val DEFAULT_SERVICE_UUID: ParcelUuid =
            ParcelUuid.fromString("00000001-0000-1000-8000-00805f9b34fb")

        @Volatile
        private var instance: DeviceAdvertiser? = null

        fun getInstance(context: Context): DeviceAdvertiser =
            instance ?: synchronized(this) {
                instance ?: DeviceAdvertiser(context.applicationContext).also { instance = it }
            }
    }
}
