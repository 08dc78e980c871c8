/*
 * Reads the current day number, passed through toInt and then turned into text.
 */
package com.renvaria.android.activitymodes.fragments

suspend fun dayNumber(dashboard: FragmentCurrentPlanDashboard) = dashboard.viewModelCurrentPlanDashboard.getDayNumber().toInt().toString()
