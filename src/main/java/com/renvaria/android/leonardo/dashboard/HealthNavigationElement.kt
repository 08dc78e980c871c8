package com.renvaria.android.leonardo.dashboard

/** The tabs of the health dashboard; ActivityDashboard maps each to its position for the band. */
enum class HealthNavigationElement {
    HEALTH, STEPS, HEART_RATE, TEMPERATURE, SPO2, SLEEP, BP, STRESS
}
