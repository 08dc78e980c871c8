/*
 * Checks how the SDK turns multi-chunk history transfers from a FakeBand into typed responses.
 * transfer() builds the band's reply frames and payload() the day and hour window of a
 * HistoryDataReq. Each test scripts band.answer from the command byte of the write, sends requests
 * and inspects what the Recorder got. It checks the response class per history command, a retry
 * request when sleep data is empty, and hourly steps turned into a daily total by running
 * ProcessHourlyData directly.
 */
package com.renvaria.sdk.ble

import com.renvaria.sdk.ble.api.request.HistoryDataReq
import com.renvaria.sdk.ble.api.response.BaseResponse
import com.renvaria.sdk.ble.api.response.HrBpDataRes
import com.renvaria.sdk.ble.api.response.SleepDataRes
import com.renvaria.sdk.ble.api.response.TemperatureDataRes
import com.renvaria.sdk.ble.api.response.WalkDataRes
import com.renvaria.sdk.ble.events.ResponseType
import com.renvaria.sdk.ble.model.CommandObject
import com.renvaria.sdk.ble.model.RequestPayload
import com.renvaria.sdk.ble.model.StepsHourlyData
import com.renvaria.sdk.ble.tasks.ProcessHourlyData
import com.renvaria.sdk.ble.utils.CommandNames
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryTransferTest {

    /**
     * Fills a RequestPayload; timeInterval is 0 unless given.
     */
    fun payload(day: Int, start: Int, end: Int, interval: Int = 0) = RequestPayload().apply {
        this.day = day; startHour = start; endHour = end; timeInterval = interval
    }

    /** A 7F transfer: the header (data from byte 12) and one frame per further data chunk. */
    fun transfer(cmd: Int, vararg chunks: IntArray): List<ByteArray> =
        chunks.mapIndexed { i, data ->
            val head = if (i == 0) intArrayOf(0x7F, cmd, 0, 0, chunks.size, 0, 0x81, cmd, 0, 0, 0, 0) else intArrayOf(0x7F, cmd, i, 0)
            // Example: transfer(0x06, [1,0], [2,0]) gives 7F 06 00 00 02 00 81 06 00 00 00 00 01
            // 00 and 7F 06 01 00 02 00, with the index in bytes 2–3 and, in the first frame, the
            // chunk count at byte 4.
            bytes(*(head + data))
        }

    @Test
    fun walkTemperatureSleepUvAndHrBpHistoryAreAssembledFromTheirPackets() {
        val band = FakeBand().connect()
        // Every history command gets three chunks of two data bytes each, echoing the command byte
        // it was sent with.
        band.answer = { req -> transfer(req[1].toInt(), intArrayOf(1, 0), intArrayOf(2, 0), intArrayOf(3, 0)) }
        // mapOf keeps insertion order, so the walk request is written first and is the frame
        // checked at the end.
        val expected = mapOf(
            CommandNames.GET_5MIN_WALK_DATA to WalkDataRes::class.java,
            CommandNames.GET_5MIN_TEMPERATURE_DATA to TemperatureDataRes::class.java,
            CommandNames.GET_1MIN_SLEEP_DATA to SleepDataRes::class.java,
            CommandNames.GET_1MIN_UV_DATA to BaseResponse::class.java,
            CommandNames.GET_HISTORY_DATA_FOR_AUTOMATIC_HR_BP_INTERVAL to HrBpDataRes::class.java)
        for ((name, type) in expected) {
            val listener = Recorder()
            band.connection.send(HistoryDataReq(name, payload(1, 8, 9, 5)), listener)
            idle()
            // The class must match exactly; the UV command is expected to give a plain
            // BaseResponse.
            val data = listener.responses.single().also { assertEquals(type, it.javaClass) }.responseData
            assertEquals(3, data.dataList.size)
            // Day and hours come from the request and the MAC from the connected band, not from
            // the frames.
            assertEquals(listOf(1, 8, 9, band.mac), listOf(data.day, data.startTime, data.endTime, data.macAddress))
            // Only the HR/BP response is checked for the requested interval.
            if (type == HrBpDataRes::class.java) assertEquals(5, data.timeInterval)
        }
        // After five complete transfers no command may be left in flight.
        assertEquals(null, band.connection.currentCommand)
        // The walk request: group 1, command 6, length 8, then day 1, start 8, end 9, interval 5
        // in payload order.
        assertArrayEquals(bytes(0x01, 0x06, 8, 0, 1, 8, 9, 5), band.written[0])
    }

    @Test
    fun sleepWithNoDataYetAsksForARetry() {
        val band = FakeBand().connect()
        // A single chunk holding one 0 byte stands for no sleep data yet.
        band.answer = { req -> transfer(req[1].toInt(), intArrayOf(0)) }
        val listener = Recorder()
        band.connection.send(HistoryDataReq(CommandNames.GET_1MIN_SLEEP_DATA, payload(0, 0, 23)), listener)
        idle()
        assertTrue(listener.responses.isEmpty())
        // The SDK hands the same command back through retryCommand instead of answering.
        assertEquals(CommandNames.GET_1MIN_SLEEP_DATA, listener.retries.single().commandName)
    }

    @Test
    fun hourlyWalkGivesHourlyAndDailyStepsAcrossMidnight() {
        val band = FakeBand().connect()
        // 100 steps at 22:00, 200 at 23:00, 300 at 00:00
        band.answer = { req -> transfer(req[1].toInt(), intArrayOf(100, 0, 200, 0), intArrayOf(44, 1)) }
        val listener = Recorder()
        // The 22–23 window receives three hourly values; the second chunk's 44 1 is 0x012C = 300,
        // and the third hour is labelled 00:00.
        val request = HistoryDataReq(CommandNames.GET_HOURLY_WALK_DATA, payload(0, 22, 23))
        band.connection.send(request, listener)
        idle()
        val frames = listener.responses.single() as WalkDataRes
        assertEquals(ResponseType.HOURLY_WALK_DATA, frames.responseData.responseType)

        // Run on this thread, ProcessHourlyData sends a second WalkDataRes to the same listener,
        // which is why the last response is read.
        ProcessHourlyData(band.app, band.mac, frames.responseData, CommandObject(request, listener)).run()
        val daily = (listener.responses.last() as WalkDataRes).stepsData.dailyData
        // 100 + 200 + 300 = 600.
        assertEquals(600, daily.getmSteps())
        val hours = daily.timeLogBean.logBeans.map { (it as StepsHourlyData).startHour to it.stepsPerHour }
        assertEquals(listOf("22:00:00" to 100, "23:00:00" to 200, "00:00:00" to 300), hours)
        // Distance and calories are only checked to be positive.
        assertTrue(daily.getmDistance() > 0 && daily.getmCalories() > 0)
    }
}
