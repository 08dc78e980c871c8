package com.renvaria.analytics

/** Analytics services that [CoveAnalyticsManager] can send events to. */
enum class AnalyticsType {
    FIREBASE
}
