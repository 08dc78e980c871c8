package com.renvaria.android.jstyle1963dsdk.api

/**
 * One command for a J-Style band: the packet to write, whether more packets follow before the band's
 * answer is complete, and whether it goes ahead of the commands already queued.
 */
open class JstyleBaseReq(private val commandBytes: ByteArray? = null) {
    open fun getCommandBytes(): ByteArray? = commandBytes

    open fun isMultiPacket(): Boolean = false

    open fun isPriority(): Boolean = false
}
