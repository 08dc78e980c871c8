/*
 * Reads the completed activities result, which the updater treats as a count-and-distance pair.
 */
package com.renvaria.android.activitymodes.fragments

suspend fun activitiesCompletedCount(dashboard: FragmentCurrentPlanDashboard) = dashboard.viewModelCurrentPlanDashboard.getActivitiesCompletedCount()
