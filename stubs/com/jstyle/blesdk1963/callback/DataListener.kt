// Stand-in for the J-Style SDK's data callback (com.jstyle.blesdk1963.callback), which no registry
// serves. Own code: the band answers every packet with one map (BleSDK.DATA_TYPE, BleSDK.END,
// BleSDK.DIC_DATA or BleSDK.ERROR).
package com.jstyle.blesdk1963.callback

interface DataListener {
    fun dataCallback(maps: Map<String, Any>)
}

interface ConnectCallback {
    fun onConnected(macAddress: String)
    fun onDisconnected(macAddress: String)
    fun onConnectFailed(macAddress: String, reason: String)
}
