package com.renvaria.android.leonardo.dashboard

/** State of the band data sync that the dashboard and its tabs share (SYNINCING while it runs). */
enum class SyncState {
    IDLE, SYNINCING
}
