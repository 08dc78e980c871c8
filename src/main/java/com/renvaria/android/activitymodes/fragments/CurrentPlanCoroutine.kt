/*
 * Reads the current plan entity, which the updater loads before anything else.
 */
package com.renvaria.android.activitymodes.fragments

suspend fun currentPlan(dashboard: FragmentCurrentPlanDashboard) = dashboard.viewModelCurrentPlanDashboard.getCurrentPlan()
