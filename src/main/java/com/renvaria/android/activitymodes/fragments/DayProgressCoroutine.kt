/*
 * Reads the day progress, which the updater sets on the circular bar.
 */
package com.renvaria.android.activitymodes.fragments

suspend fun dayProgress(dashboard: FragmentCurrentPlanDashboard) = dashboard
    .viewModelCurrentPlanDashboard
    .getDayProgress()
