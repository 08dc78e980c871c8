package com.renvaria.android.activitymodes.eventmodels

import com.renvaria.android.activitymodes.utils.ActivityMode

/**
 * Asks the dashboard to start a band session with live steps and GPS in the given mode.
 */
class StartGpsRun(val activityType: ActivityMode)
