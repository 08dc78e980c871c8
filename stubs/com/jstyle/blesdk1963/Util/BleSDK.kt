// Stand-in for the J-Style band SDK's packet codec (com.jstyle.blesdk1963.Util.BleSDK), which no
// registry serves. Own code: it builds the 16-byte command packets the implementations send and
// names the keys of the map-shaped records the band answers with (read by JStyle1810GFormatter).
package com.jstyle.blesdk1963.Util

object BleSDK {

    // Command codes (byte 0 of a packet). 0x04 is the watch-face position query of jstyle1963dsdk.
    const val CMD_BATTERY: Byte = 0x01
    const val CMD_VERSION: Byte = 0x02
    const val CMD_WATCH_FACE_POSITION: Byte = 0x04
    const val CMD_SET_WATCH_FACE: Byte = 0x05
    const val CMD_WATCH_FACE_IMAGE: Byte = 0x06
    const val CMD_REAL_TIME: Byte = 0x09
    const val CMD_MOTOR: Byte = 0x0A
    const val CMD_STEP_GOAL: Byte = 0x0B
    const val CMD_PERSONAL_INFO: Byte = 0x0C
    const val CMD_TODAY_TOTALS: Byte = 0x0D
    const val CMD_NOTIFICATION: Byte = 0x0E
    const val CMD_STOP_CALL: Byte = 0x0F
    const val CMD_AUTO_HEART_INTERVAL: Byte = 0x11
    const val CMD_TEMPERATURE_CALIBRATION: Byte = 0x12
    const val CMD_HISTORY: Byte = 0x10
    const val CMD_ECG: Byte = 0x13
    const val CMD_SPO2: Byte = 0x14
    const val CMD_FIRMWARE: Byte = 0x15

    // History kinds (byte 1 of a CMD_HISTORY packet).
    const val HISTORY_STEPS: Byte = 1
    const val HISTORY_SLEEP: Byte = 2
    const val HISTORY_HEART_RATE: Byte = 3
    const val HISTORY_TEMPERATURE: Byte = 4
    const val HISTORY_SPORT_MODE: Byte = 5
    const val HISTORY_ECG: Byte = 6

    // Started by the band (a press on it), answered by nothing: find my phone, reject the incoming call.
    const val CMD_FIND_PHONE: Byte = 0x20
    const val CMD_REJECT_CALL: Byte = 0x21

    // Keys of the answer map.
    const val DATA_TYPE = "dataType"
    const val END = "end"
    const val DIC_DATA = "dicData"
    const val ERROR = "error"

    // Keys of the records in dicData.
    const val HISTORY_DATE = "historyDate"          // "yy.MM.dd HH:mm:ss"
    const val TOTAL_STEPS = "totalSteps"
    const val CALORIES = "calories"
    const val DISTANCE = "distance"
    const val DETAIL_STEPS = "arrayDetailSteps"     // one value a minute, comma separated
    const val SLEEP_QUALITY = "arraySleepQuality"   // one coded value per 5 minutes, comma separated
    const val HEART_VALUE = "heartValue"
    const val BLOOD_OXYGEN = "Blood_oxygen"
    const val TEMP_DATA = "TempData"
    const val BATTERY_LEVEL = "batteryLevel"
    const val FIRMWARE_VERSION = "firmwareVersion"
    const val WATCH_FACE_POSITION = "watchFacePosition"
    const val PERCENT = "percent"
    const val ECG_DATA = "arrayEcgData"
    const val PPG_DATA = "arrayPpgData"
    // What an ECG measurement works out (the keys JStyle1810GFormatter.getECGResultResponse reads).
    const val ECG_HR_VALUE = "ECGHrValue"
    const val ECG_HRV_VALUE = "ECGHrvValue"
    const val ECG_STRESS_VALUE = "ECGStreesValue"
    const val ECG_HIGH_BP_VALUE = "ECGhighBpValue"
    const val ECG_LOW_BP_VALUE = "ECGLowBpValue"

    /** Writes the checksum (sum of bytes 0..14) into the last byte, in place. */
    @JvmStatic
    fun crcValue(value: ByteArray) {
        var sum = 0
        for (i in 0 until value.size - 1) sum += value[i]
        value[value.size - 1] = (sum and 0xFF).toByte()
    }

    @JvmStatic
    fun isValid(value: ByteArray): Boolean {
        if (value.size != 16) return false
        val copy = value.copyOf()
        crcValue(copy)
        return copy[15] == value[15]
    }

    private fun packet(cmd: Byte, vararg args: Int): ByteArray {
        val bytes = ByteArray(16)
        bytes[0] = cmd
        args.forEachIndexed { i, a -> bytes[i + 1] = a.toByte() }
        crcValue(bytes)
        return bytes
    }

    @JvmStatic fun GetDeviceBatteryLevel() = packet(CMD_BATTERY)
    @JvmStatic fun GetDeviceVersion() = packet(CMD_VERSION)
    @JvmStatic fun SetWatchFace(position: Int) = packet(CMD_SET_WATCH_FACE, position)
    /** Real-time streams: steps, heart rate, temperature on or off. */
    @JvmStatic fun RealTimeData(steps: Boolean, heart: Boolean, temperature: Boolean) =
        packet(CMD_REAL_TIME, if (steps) 1 else 0, if (heart) 1 else 0, if (temperature) 1 else 0)
    @JvmStatic fun GetTodayTotals() = packet(CMD_TODAY_TOTALS)
    @JvmStatic fun MotorVibrationWithTimes(times: Int) = packet(CMD_MOTOR, times)
    @JvmStatic fun SetStepGoal(goal: Int) = packet(CMD_STEP_GOAL, goal shr 24, goal shr 16, goal shr 8, goal)
    @JvmStatic fun SetPersonalInfo(male: Boolean, heightCm: Int, weightKg: Int, strideCm: Int) =
        packet(CMD_PERSONAL_INFO, if (male) 1 else 0, heightCm, weightKg, strideCm)
    @JvmStatic fun GetHistoryData(kind: Byte) = packet(CMD_HISTORY, kind.toInt())
    /** An ECG measurement: the band streams its samples, then its heart rate and HRV, then the stored result. */
    @JvmStatic fun StartEcgMeasurement() = packet(CMD_ECG)

    /** An SpO2 measurement: the band answers with its reading (Blood_oxygen, percent), none without one. */
    @JvmStatic fun StartSpo2Measurement() = packet(CMD_SPO2)

    /** Firmware upgrade: a header packet (total size); the file follows through JStyleBleManager.writeData. */
    @JvmStatic fun FirmwareHeader(size: Int) = packet(CMD_FIRMWARE, size shr 24, size shr 16, size shr 8, size)

    @JvmStatic fun StopCallAlert() = packet(CMD_STOP_CALL)
    @JvmStatic fun SetAutoHeartInterval(minutes: Int) = packet(CMD_AUTO_HEART_INTERVAL, minutes shr 8, minutes)
    /** Calibration in tenths of a degree; sign 1 adds, 2 subtracts. */
    @JvmStatic fun SetTemperatureCalibration(sign: Int, tenths: Int) = packet(CMD_TEMPERATURE_CALIBRATION, sign, tenths)

    /** Image upload: a header packet (position, total size); the image bytes follow through JStyleBleManager.writeData. */
    @JvmStatic fun WatchFaceImageHeader(position: Int, size: Int) =
        packet(CMD_WATCH_FACE_IMAGE, position, size shr 24, size shr 16, size shr 8, size)

    /** A phone notification: a header packet (type, UTF-8 size); the text follows through JStyleBleManager.writeData. */
    @JvmStatic fun NotificationHeader(type: Int, size: Int) =
        packet(CMD_NOTIFICATION, type, size shr 24, size shr 16, size shr 8, size)
}
