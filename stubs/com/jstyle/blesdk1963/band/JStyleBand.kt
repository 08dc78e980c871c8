// Stand-in for a J-Style band and the vendor's BLE link to it (the J-Style SDK, com.jstyle.blesdk1963,
// is not served by any registry). Own code. A test or a run puts a band with its data here first
// (JStyleBand.add); JStyleBleManager then connects to it by MAC address, takes the BleSDK packets the
// implementations write and answers each through DataListener with map-shaped records, on the main
// looper, as the real link answers from its GATT callbacks.
package com.jstyle.blesdk1963.band

import android.os.Handler
import android.os.Looper
import com.jstyle.blesdk1963.Util.BleSDK
import com.jstyle.blesdk1963.callback.ConnectCallback
import com.jstyle.blesdk1963.callback.DataListener

class JStyleBand(val name: String, val macAddress: String) {
    var batteryLevel = 80
    var firmwareVersion = "V1.00"
    var watchFacePosition = 1
    var watchFaceCount = 5

    /** History records, each keyed as BleSDK names (historyDate "yy.MM.dd HH:mm:ss" plus values). */
    val stepsHistory = mutableListOf<Map<String, String>>()
    val sleepHistory = mutableListOf<Map<String, String>>()
    val heartRateHistory = mutableListOf<Map<String, String>>()
    val temperatureHistory = mutableListOf<Map<String, String>>()
    val sportModeHistory = mutableListOf<Map<String, String>>()
    val ecgHistory = mutableListOf<Map<String, String>>()

    /**
     * What the band's next ECG measurement reads: arrayEcgData (samples, comma separated) and the
     * ECG* values it works out. Null: nothing to measure (no skin contact); the measurement then
     * ends at once and stores nothing.
     */
    var ecgReading: Map<String, String>? = null

    /** What the band's next SpO2 measurement reads, in percent; null: no reading. */
    var spo2Reading: Int? = null

    /** The firmware file the band was last given. */
    var firmware: ByteArray? = null

    /** Current readings (totalSteps, calories, distance, heartValue, TempData). */
    val live = mutableMapOf<String, String>()

    /** False while the band is out of reach: it takes packets but answers none. */
    var answering = true

    /** What the band was told. */
    var stepGoal = 0
    var personalInfo: IntArray? = null
    var vibrations = 0
    val watchFaceImages = mutableMapOf<Int, ByteArray>()
    /** Notifications shown, as (type, text); callAlertsStopped counts the call alerts ended. */
    val notifications = mutableListOf<Pair<Int, String>>()
    var callAlertsStopped = 0
    var autoHeartIntervalMinutes = 0
    var temperatureCalibration = 0.0
    var liveSteps = false
    var liveHeart = false
    var liveTemperature = false

    /** A press on the band (BleSDK.CMD_FIND_PHONE, CMD_REJECT_CALL): told to the phone while connected. */
    fun press(cmd: Byte) {
        if (JStyleBleManager.connectedBand === this) JStyleBleManager.sendPress(cmd)
    }

    /** New readings on the band; sent at once when a stream for them is on. */
    fun pushLive(values: Map<String, String>) {
        live.putAll(values)
        if (JStyleBleManager.connectedBand === this) JStyleBleManager.sendLive(this)
    }

    companion object {
        private val bands = LinkedHashMap<String, JStyleBand>()

        @JvmStatic fun add(band: JStyleBand): JStyleBand { bands[band.macAddress] = band; return band }
        @JvmStatic fun find(macAddress: String?): JStyleBand? = bands[macAddress]
        @JvmStatic fun clear() { JStyleBleManager.disconnect(); bands.clear() }
    }
}

object JStyleBleManager {
    private val handler = Handler(Looper.getMainLooper())
    private var connectCallback: ConnectCallback? = null
    private var dataListener: DataListener? = null
    private var payload: ByteArray? = null
    private var payloadCommand: Byte = 0
    private var payloadTarget = 0
    private var payloadReceived = 0
    var connectedBand: JStyleBand? = null
        private set

    @JvmStatic fun isConnected() = connectedBand != null

    @JvmStatic fun setDataListener(listener: DataListener?) { dataListener = listener }

    @JvmStatic
    fun connect(macAddress: String, callback: ConnectCallback) {
        connectCallback = callback
        handler.post {
            val band = JStyleBand.find(macAddress)
            if (band == null) callback.onConnectFailed(macAddress, "Device not found")
            else { connectedBand = band; callback.onConnected(macAddress) }
        }
    }

    @JvmStatic
    fun disconnect() {
        val band = connectedBand ?: return
        connectedBand = null
        band.liveSteps = false; band.liveHeart = false; band.liveTemperature = false
        val callback = connectCallback
        handler.post { callback?.onDisconnected(band.macAddress) }
    }

    /** Sends one BleSDK packet; false when no band is connected or the packet is malformed. */
    @JvmStatic
    fun writeValue(value: ByteArray): Boolean {
        val band = connectedBand ?: return false
        if (!BleSDK.isValid(value)) return false
        handler.post { if (connectedBand === band && band.answering) answer(band, value) }
        return true
    }

    /** Sends the next piece of the data announced by a header packet (watch-face image, notification text, firmware). */
    @JvmStatic
    fun writeData(chunk: ByteArray): Boolean {
        val band = connectedBand ?: return false
        val data = payload ?: return false
        handler.post {
            if (connectedBand !== band || !band.answering) return@post
            System.arraycopy(chunk, 0, data, payloadReceived, minOf(chunk.size, data.size - payloadReceived))
            payloadReceived = minOf(data.size, payloadReceived + chunk.size)
            if (payloadReceived == data.size) received(band)
            reply(payloadCommand, payload == null, mapOf(BleSDK.PERCENT to (payloadReceived * 100 / data.size).toString()))
        }
        return true
    }

    private fun expect(band: JStyleBand, cmd: Byte, target: Int, size: Int) {
        payload = ByteArray(size)
        payloadCommand = cmd
        payloadTarget = target
        payloadReceived = 0
        if (size == 0) received(band)
        reply(cmd, payload == null, mapOf(BleSDK.PERCENT to if (payload == null) "100" else "0"))
    }

    private fun received(band: JStyleBand) {
        val data = payload!!
        payload = null
        when (payloadCommand) {
            BleSDK.CMD_WATCH_FACE_IMAGE -> band.watchFaceImages[payloadTarget] = data
            BleSDK.CMD_FIRMWARE -> band.firmware = data
            else -> band.notifications += payloadTarget to String(data, Charsets.UTF_8)
        }
    }

    private fun int(value: ByteArray, from: Int, count: Int): Int {
        var v = 0
        for (i in from until from + count) v = (v shl 8) or (value[i].toInt() and 0xFF)
        return v
    }

    private fun answer(band: JStyleBand, value: ByteArray) {
        when (val cmd = value[0]) {
            BleSDK.CMD_BATTERY -> reply(cmd, true, mapOf(BleSDK.BATTERY_LEVEL to band.batteryLevel.toString()))
            BleSDK.CMD_VERSION -> reply(cmd, true, mapOf(BleSDK.FIRMWARE_VERSION to band.firmwareVersion))
            BleSDK.CMD_WATCH_FACE_POSITION ->
                reply(cmd, true, mapOf(BleSDK.WATCH_FACE_POSITION to band.watchFacePosition.toString()))
            BleSDK.CMD_SET_WATCH_FACE -> {
                val position = value[1].toInt()
                if (position < 1 || position > band.watchFaceCount) error(cmd, "Watch face $position not on band")
                else { band.watchFacePosition = position; reply(cmd, true, mapOf(BleSDK.WATCH_FACE_POSITION to "$position")) }
            }
            BleSDK.CMD_WATCH_FACE_IMAGE, BleSDK.CMD_NOTIFICATION -> expect(band, cmd, value[1].toInt(), int(value, 2, 4))
            BleSDK.CMD_FIRMWARE -> expect(band, cmd, 0, int(value, 1, 4))
            BleSDK.CMD_SPO2 -> reply(cmd, true, band.spo2Reading?.let { mapOf(BleSDK.BLOOD_OXYGEN to "$it") } ?: emptyMap<String, String>())
            BleSDK.CMD_STOP_CALL -> { band.callAlertsStopped++; reply(cmd, true, emptyMap<String, String>()) }
            BleSDK.CMD_AUTO_HEART_INTERVAL -> { band.autoHeartIntervalMinutes = int(value, 1, 2); reply(cmd, true, emptyMap<String, String>()) }
            BleSDK.CMD_TEMPERATURE_CALIBRATION -> {
                band.temperatureCalibration = (if (value[1].toInt() == 2) -1 else 1) * (value[2].toInt() and 0xFF) / 10.0
                reply(cmd, true, emptyMap<String, String>())
            }
            BleSDK.CMD_REAL_TIME -> {
                band.liveSteps = value[1].toInt() == 1
                band.liveHeart = value[2].toInt() == 1
                band.liveTemperature = value[3].toInt() == 1
                reply(cmd, true, emptyMap<String, String>())
                sendLive(band)
            }
            BleSDK.CMD_TODAY_TOTALS -> reply(cmd, true, listOf(BleSDK.TOTAL_STEPS, BleSDK.CALORIES, BleSDK.DISTANCE)
                .filter { it in band.live }.associateWith { band.live[it]!! })
            BleSDK.CMD_MOTOR -> { band.vibrations += value[1].toInt(); reply(cmd, true, emptyMap<String, String>()) }
            BleSDK.CMD_STEP_GOAL -> { band.stepGoal = int(value, 1, 4); reply(cmd, true, emptyMap<String, String>()) }
            BleSDK.CMD_PERSONAL_INFO -> {
                band.personalInfo = intArrayOf(value[1].toInt(), int(value, 2, 1), int(value, 3, 1), int(value, 4, 1))
                reply(cmd, true, emptyMap<String, String>())
            }
            BleSDK.CMD_HISTORY -> {
                val records = when (value[1]) {
                    BleSDK.HISTORY_STEPS -> band.stepsHistory
                    BleSDK.HISTORY_SLEEP -> band.sleepHistory
                    BleSDK.HISTORY_HEART_RATE -> band.heartRateHistory
                    BleSDK.HISTORY_TEMPERATURE -> band.temperatureHistory
                    BleSDK.HISTORY_SPORT_MODE -> band.sportModeHistory
                    else -> band.ecgHistory
                }
                // Pages of 50 records, the last one flagged as the end.
                val pages = records.chunked(50).ifEmpty { listOf(emptyList()) }
                pages.forEachIndexed { i, page ->
                    reply(cmd, i == pages.size - 1, page.map { HashMap(it) }, value[1])
                }
            }
            BleSDK.CMD_ECG -> {
                val reading = band.ecgReading
                band.ecgReading = null
                if (reading == null) { reply(cmd, true, emptyMap<String, String>()); return }
                // Samples in pages of 125, then heart rate and HRV, then the result, kept in the history.
                reading[BleSDK.ECG_DATA].orEmpty().split(",").filter { it.isNotBlank() }.chunked(125)
                    .forEach { reply(cmd, false, mapOf(BleSDK.ECG_DATA to it.joinToString(","))) }
                reply(cmd, false, reading.filterKeys { it == BleSDK.ECG_HR_VALUE || it == BleSDK.ECG_HRV_VALUE })
                val record = HashMap(reading)
                record[BleSDK.HISTORY_DATE] = java.text.SimpleDateFormat("yy.MM.dd HH:mm:ss", java.util.Locale.ENGLISH).format(java.util.Date())
                band.ecgHistory += record
                reply(cmd, true, HashMap(record))
            }
            else -> error(cmd, "Unknown command")
        }
    }

    internal fun sendPress(cmd: Byte) = handler.post { reply(cmd, true, emptyMap<String, String>()) }

    internal fun sendLive(band: JStyleBand) {
        if (band.liveSteps || band.liveHeart || band.liveTemperature) {
            val data = HashMap<String, String>()
            if (band.liveSteps) listOf(BleSDK.TOTAL_STEPS, BleSDK.CALORIES, BleSDK.DISTANCE)
                .forEach { k -> band.live[k]?.let { data[k] = it } }
            if (band.liveHeart) band.live[BleSDK.HEART_VALUE]?.let { data[BleSDK.HEART_VALUE] = it }
            if (band.liveTemperature) band.live[BleSDK.TEMP_DATA]?.let { data[BleSDK.TEMP_DATA] = it }
            handler.post { if (connectedBand === band) reply(BleSDK.CMD_REAL_TIME, false, data) }
        }
    }

    private fun reply(cmd: Byte, end: Boolean, data: Any, kind: Byte? = null) {
        val map = HashMap<String, Any>()
        map[BleSDK.DATA_TYPE] = if (kind != null) "${cmd.toInt()}.${kind.toInt()}" else cmd.toInt().toString()
        map[BleSDK.END] = end
        map[BleSDK.DIC_DATA] = data
        dataListener?.dataCallback(map)
    }

    private fun error(cmd: Byte, message: String) {
        dataListener?.dataCallback(hashMapOf(BleSDK.DATA_TYPE to cmd.toInt().toString(), BleSDK.END to true, BleSDK.ERROR to message))
    }
}
