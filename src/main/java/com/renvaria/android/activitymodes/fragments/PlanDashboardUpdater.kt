package com.renvaria.android.activitymodes.fragments

/**
 * Holds the dashboard so click listeners can reach it; no behaviour.
 */
class PlanDashboardUpdater(val dashboard: FragmentCurrentPlanDashboard)
