/*
 * Drives BLE command handling against a fake band. connect() stores the band's MAC in the BLE
 * preferences, and each send() writes one frame. The band's answer function turns each written
 * frame into reply frames. Commands wait in a queue, and currentCommand is null once all of them
 * are answered. Replies are checked through a recorder of responses and failures, and written
 * frames are compared byte by byte; in every frame shown, the third byte equals the frame's total
 * length.
 */
package com.renvaria.sdk.ble

import com.renvaria.sdk.ble.api.error.Type
import com.renvaria.sdk.ble.api.request.ReadCharacteristicReq
import com.renvaria.sdk.ble.api.request.SaveFitnessProfileReq
import com.renvaria.sdk.ble.api.request.SetWalkTargetReq
import com.renvaria.sdk.ble.api.request.TodaysStepsDataReq
import com.renvaria.sdk.ble.api.response.ReadBatteryLevelRes
import com.renvaria.sdk.ble.api.response.ReadDeviceFirmwareVersionRes
import com.renvaria.sdk.ble.api.response.SetWalkTargetRes
import com.renvaria.sdk.ble.api.response.TodaysStepsDataRes
import com.renvaria.sdk.ble.model.BleDeviceInfo
import com.renvaria.sdk.ble.model.CommandType
import com.renvaria.sdk.ble.utils.BlePreferenceManager
import com.renvaria.sdk.ble.utils.CommonPreference
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BandConnectionTest {

    @Test
    fun connectsAndReadsTodaysStepsThenMovesToTheNextCommand() {
        val band = FakeBand().connect()
        assertTrue(band.connected)
        assertEquals(band.mac, BlePreferenceManager.getPreference(band.app, CommonPreference.BLE_DEVICE_ADDRESS, ""))
        // The second byte of a written frame selects the reply: 0x00 for today's steps, 0x80 for
        // the walk target. Values are little-endian: D2 04 is 0x04D2 = 1234, and 20 03 is 0x0320 =
        // 800.
        band.answer = { frame ->
            when (frame[1].toInt() and 0xFF) {
                // 1234 steps, 800 m, 51 kcal
                0x00 -> listOf(bytes(0x81, 0x00, 14, 0, 0xD2, 0x04, 0, 0, 0x20, 0x03, 0, 0, 51, 0))
                // The walk-target reply is a 5-byte frame with one payload byte.
                0x80 -> listOf(bytes(0x81, 0x80, 5, 0, 1))
                else -> emptyList()
            }
        }
        val steps = Recorder()
        val target = Recorder()
        band.connection.send(TodaysStepsDataReq(), steps)
        // Queued behind the steps request; written[1] shows it goes out second.
        band.connection.send(SetWalkTargetReq(8000), target)
        idle()

        val today = (steps.responses.single() as TodaysStepsDataRes).bandData
        assertEquals(listOf(1234, 800, 51), listOf(today.steps, today.dist, today.cal))
        assertTrue(target.responses.single() is SetWalkTargetRes)
        assertArrayEquals(bytes(0x01, 0x00, 4, 0), band.written[0])
        // 8000 = 0x1F40, written low byte first as 40 1F. With the 4-byte header, the frame is 6
        // bytes long.
        assertArrayEquals(bytes(0x01, 0x80, 6, 0, 0x40, 0x1F), band.written[1])
        // Both replies are consumed, so no command is left pending.
        assertEquals(null, band.connection.currentCommand)
    }

    @Test
    fun readsBatteryAndDeviceInfoOverGattAndFromTheBatteryFrame() {
        val band = FakeBand().connect()
        val battery = Recorder()
        val firmware = Recorder()
        // These reads go over GATT characteristics rather than command frames, so no answer
        // function is set for them.
        band.connection.send(ReadCharacteristicReq.batteryLevel(), battery)
        // 0x2A26 is the standard GATT Firmware Revision String characteristic.
        band.connection.send(ReadCharacteristicReq.deviceInfo(0x2A26), firmware)
        idle()
        assertEquals(87, (battery.responses.single() as ReadBatteryLevelRes).batteryLevel)
        assertEquals("1.2.3", (firmware.responses.single() as ReadDeviceFirmwareVersionRes).firmwareVersion)
        // The firmware read also updates the shared BleDeviceInfo singleton.
        assertEquals("1.2.3", BleDeviceInfo.getInstance().firmwareRevision)

        // The band's own battery frame 80 08 gives a battery reply too, and frees the queue.
        band.answer = { listOf(bytes(0x80, 0x08, 5, 0, 64)) }
        val frame = Recorder()
        band.connection.send(TodaysStepsDataReq(), frame)
        idle()
        val reply = frame.responses.single() as ReadBatteryLevelRes
        // The reply type follows the frame received, not the steps request that was pending.
        assertEquals(CommandType.READ_BATTERY_LEVEL, reply.commandType)
        assertEquals(64, reply.batteryLevel)
        assertEquals(null, band.connection.currentCommand)

        // Version frames the band sends by itself: 80 01 hardware, 80 02 firmware, as text.
        band.notify(bytes(0x80, 0x01, 7, 0, 'B'.code, '3'.code, 0), bytes(0x80, 0x02, 9, 0, '2'.code, '.'.code, '0'.code, '.'.code, '1'.code))
        assertEquals(listOf("B3", "2.0.1"), listOf(BleDeviceInfo.getInstance().hwRevision, BleDeviceInfo.getInstance().firmwareRevision))
    }

    @Test
    fun fitnessProfileIsStoredOnlyWhenTheBandAcceptsIt() {
        val band = FakeBand().connect()
        // Accepts, with payload 1, only when the height byte at index 4 is 170.
        band.answer = { listOf(bytes(0x80, 0x81, 5, 0, if (it[4].toInt() and 0xFF == 170) 1 else 0)) }
        band.connection.send(SaveFitnessProfileReq.Builder(170, 65, true).build(), Recorder())
        idle()
        // Height 170 and weight 65 follow the 4-byte header of command 0x81.
        assertArrayEquals(bytes(0x00, 0x81, 8, 0, 170, 65, 70, 0), band.written.last())
        // The accepted profile's height is now stored in the BLE preferences.
        assertEquals(170, BlePreferenceManager.getPreference<Int>(band.app, CommonPreference.USER_HEIGHT, 0) as Int)
        band.connection.send(SaveFitnessProfileReq.Builder(180, 90, false).build(), Recorder())
        idle()
        // The second profile is refused, so the stored weight stays 65 instead of becoming 90.
        assertEquals(65, BlePreferenceManager.getPreference<Int>(band.app, CommonPreference.USER_WEIGHT, 0) as Int)
    }

    @Test
    fun commandsFailWhenTheBandIsAwayOrAnswersGarbage() {
        val band = FakeBand()
        val early = Recorder()
        band.connection.send(TodaysStepsDataReq(), early)
        // Before connect(), the command fails at once, with no idle() needed.
        assertEquals(Type.DEVICE_NOT_CONNECTED, early.failures.single().type)

        band.connect()
        band.answer = { listOf(bytes(0x81, 0x01, 4)) } // a steps-target frame cut short
        val garbage = Recorder()
        band.connection.send(TodaysStepsDataReq(), garbage)
        idle()
        // The short frame ends the command with a request error instead of a steps reply.
        assertEquals(Type.COMMAND_REQUEST_ERROR, garbage.failures.single().type)

        // With no reply, the next command stays pending.
        band.answer = { emptyList() }
        val pending = Recorder()
        band.connection.send(TodaysStepsDataReq(), pending)
        idle()
        band.connection.disconnect()
        // Disconnecting fails the pending command with DEVICE_NOT_CONNECTED and leaves the band
        // disconnected.
        assertEquals(Type.DEVICE_NOT_CONNECTED, pending.failures.single().type)
        assertTrue(!band.connected)
    }
}
