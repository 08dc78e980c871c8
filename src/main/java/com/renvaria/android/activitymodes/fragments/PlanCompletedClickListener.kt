/*
 * Shows a plan-completed title and message dialog when an ended plan's card is tapped. The
 * fragment must be attached, because activity is read with !!.
 */
package com.renvaria.android.activitymodes.fragments

import android.view.View
import com.renvaria.android.activitymodes.R

class PlanCompletedClickListener(private val updater: PlanDashboardUpdater) : View.OnClickListener {
    override fun onClick(v: View?) {
        updater.dashboard.showTitleMessageDialog(
            updater.dashboard.activity!!.getString(R.string.plan_completed),
            updater.dashboard.activity!!.getString(R.string.your_plan_has_ended)
        )
    }
}
