package com.renvaria.android.activitymodes.fragments

import androidx.fragment.app.Fragment

/**
 * The screen that asked for a new plan; BuildNewPlanDialogListener refreshes its parent dashboard.
 */
interface BuildNewPlanDialogHandler {
    val fragment: Fragment
}
