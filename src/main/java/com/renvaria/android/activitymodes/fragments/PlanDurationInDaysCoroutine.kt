/*
 * Reads the plan length in days as text, shown for ended plans.
 */
package com.renvaria.android.activitymodes.fragments

suspend fun planDurationInDays(
    dashboard: FragmentCurrentPlanDashboard
) = dashboard.viewModelCurrentPlanDashboard.getPlanDurationInDays().toInt().toString()
