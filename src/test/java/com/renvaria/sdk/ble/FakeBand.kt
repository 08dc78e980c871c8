/*
 * Supplies the shared fixture for the SDK tests: a Recorder that keeps every response, failure and
 * retry request, helpers that run the main looper and turn ints into bytes, and FakeBand, a band
 * behind Robolectric's shadowed GATT. Building a FakeBand resets the SDK's singletons and installs
 * a new connection manager. connect() opens the connection, and attach() wraps the SDK's GATT
 * callback so every write is recorded, reported complete and answered through answer. push() then
 * delivers answer's frames as TX notifications. Tests swap answer between requests to script the
 * band.
 */
package com.renvaria.sdk.ble

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.os.Looper
import com.renvaria.sdk.ble.api.BleUUID
import com.renvaria.sdk.ble.api.error.Error
import com.renvaria.sdk.ble.api.listener.ResponseListener
import com.renvaria.sdk.ble.api.request.BaseRequest
import com.renvaria.sdk.ble.api.response.BaseResponse
import com.renvaria.sdk.ble.connection.BleConnectionManager
import com.renvaria.sdk.ble.connection.ConnectionListener
import com.renvaria.sdk.ble.parser.ProtocolParser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Records what the SDK hands to a listener. */
class Recorder : ResponseListener {
    /**
     * Each list grows in call order and is never cleared here, so a test takes a fresh Recorder
     * per request it checks.
     */
    val responses = mutableListOf<BaseResponse>()
    val failures = mutableListOf<Error>()
    val retries = mutableListOf<BaseRequest>()
    override fun onResponse(response: BaseResponse) { responses += response }
    override fun onFailure(error: Error) { failures += error }
    override fun retryCommand(request: BaseRequest) { retries += request }
}

/**
 * Runs only tasks already due on the main looper; work posted with a delay needs idleFor instead.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Each int is cut to its low eight bits, so 0xC4 becomes the byte −60 and 0xE8 becomes −24.
 */
fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

/**
 * A band behind Robolectric's shadowed GATT: it offers the UART, battery and device-information
 * services, records every frame the app writes and answers with the frames [answer] makes.
 */
class FakeBand(val mac: String = "C0:11:22:33:44:55") {
    val app = RuntimeEnvironment.getApplication()
    val uart = BluetoothGattService(UUID.fromString(BleUUID.UART_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    val rx = BluetoothGattCharacteristic(UUID.fromString(BleUUID.UART_RX_CHARACTERISTIC), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    val tx = BluetoothGattCharacteristic(UUID.fromString(BleUUID.UART_TX_CHARACTERISTIC), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    val battery = BluetoothGattService(UUID.fromString(BleUUID.BATTERY_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    val batteryLevel = BluetoothGattCharacteristic(UUID.fromString(BleUUID.BATTERY_LEVEL), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
    val info = BluetoothGattService(UUID.fromString(BleUUID.DEVICE_INFORMATION_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    val firmware = BluetoothGattCharacteristic(UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
    /**
     * Copies of every frame the SDK writes, oldest first.
     */
    val written = mutableListOf<ByteArray>()
    /**
     * Maps each written frame to the frames the band sends back; the default keeps the band
     * silent.
     */
    var answer: (ByteArray) -> List<ByteArray> = { emptyList() }
    val connection: BleConnectionManager
    lateinit var gatt: BluetoothGatt
    lateinit var sdkCallback: BluetoothGattCallback
    var connected = false

    init {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        // TX gets the standard Client Characteristic Configuration descriptor, the one written to
        // turn notifications on.
        tx.addDescriptor(BluetoothGattDescriptor(UUID.fromString(BleUUID.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE))
        uart.addCharacteristic(rx); uart.addCharacteristic(tx)
        batteryLevel.value = bytes(87); battery.addCharacteristic(batteryLevel)
        // The firmware value keeps a trailing NUL byte, since characteristic values are raw bytes.
        firmware.value = "1.2.3\u0000".toByteArray(); info.addCharacteristic(firmware)
        for ((uuid, value) in listOf("2A24" to "LEO-V2", "2A25" to "SN-0042")) // model and serial number
            info.addCharacteristic(BluetoothGattCharacteristic(UUID.fromString("0000$uuid-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ).also { it.value = value.toByteArray() })
        // Singletons outlive a test, so the parser is reset and any earlier connection manager
        // disconnected before a new one becomes the shared instance.
        ProtocolParser.instance = null
        BleConnectionManager.instance?.disconnect()
        connection = BleConnectionManager(app).also { BleConnectionManager.instance = it }
    }

    fun connect(): FakeBand {
        connection.connect(mac, object : ConnectionListener {
            override fun onConnected(macAddress: String) { connected = true }
            override fun onDisconnected(macAddress: String) { connected = false }
        })
        return attach()
    }

    /** The band answers the connection the SDK has opened to it. */
    fun attach(): FakeBand {
        // Reads the GATT that connection.connect opened, so attach must come after that call.
        gatt = connection.gatt
        val shadow = shadowOf(gatt)
        // The services are added before the connection is announced, so they are there when the
        // SDK discovers services.
        listOf(uart, battery, info).forEach { shadow.addDiscoverableService(it) }
        // The SDK's callback is kept and the shadow given a wrapper that forwards to it; only the
        // callbacks overridden below are passed on, the rest fall to BluetoothGattCallback's empty
        // defaults.
        sdkCallback = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = sdkCallback.onConnectionStateChange(g, status, newState)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = sdkCallback.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = sdkCallback.onDescriptorWrite(g, d, status)
            override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = sdkCallback.onCharacteristicRead(g, c, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                // Cloned so the record keeps this frame even after the characteristic's value
                // changes for a later write.
                val frame = c.value.clone()
                written += frame
                // The SDK learns its write completed before the band's replies arrive, and those
                // replies are delivered synchronously inside this callback.
                sdkCallback.onCharacteristicWrite(g, c, status)
                answer(frame).forEach { push(it) }
            }
        })
        // Announcing the connection and idling lets the SDK run its connect steps before connect()
        // returns.
        shadow.notifyConnection(mac)
        idle()
        return this
    }

    /** The band sends one notification frame. */
    fun push(frame: ByteArray) {
        // The frame is set as TX's value and the two-argument onCharacteristicChanged is called at
        // once on the caller's thread; the looper is not run here.
        tx.value = frame
        sdkCallback.onCharacteristicChanged(gatt, tx)
    }

    /** Acknowledges every command the way the band does: group | 0x80, the command, success. */
    fun ackAll() {
        // Example: a write starting 01 9A is answered with 81 9A 05 00 01, length 5 including the
        // status byte.
        answer = { listOf(bytes(it[0].toInt() or 0x80, it[1].toInt(), 5, 0, 1)) }
    }

    fun notify(vararg frames: ByteArray) {
        // All frames are pushed before the single idle, so the work they post runs together
        // afterwards.
        frames.forEach { push(it) }
        idle()
    }
}
