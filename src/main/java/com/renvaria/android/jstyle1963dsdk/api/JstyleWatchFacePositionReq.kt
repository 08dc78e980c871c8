/*
 * Supplies a fixed 16-byte command with byte 0 set to 0x04 and the rest zero until BleSDK.crcValue
 * processes it, sent as a single packet with priority.
 */
package com.renvaria.android.jstyle1963dsdk.api

import com.jstyle.blesdk1963.Util.BleSDK

class JstyleWatchFacePositionReq : JstyleBaseReq() {

    override fun getCommandBytes(): ByteArray? {
        val baseBytes = ByteArray(16)
        baseBytes[0] = 0x04
        BleSDK.crcValue(baseBytes)
        return baseBytes

    }

    override fun isMultiPacket(): Boolean {
        return false
    }

    override fun isPriority(): Boolean {
        return true
    }
}
