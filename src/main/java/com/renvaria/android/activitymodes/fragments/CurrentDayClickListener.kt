/*
 * Loads the current day's plan and either starts a run session or hands control back to the
 * dashboard. ShowRunSession carries that day's model to subscribers of the shared event bus.
 */
package com.renvaria.android.activitymodes.fragments

import android.view.View
import com.renvaria.android.activitymodes.eventmodels.ShowRunSession
import com.renvaria.utils.CoveEventBusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CurrentDayClickListener(
    private val dashboard: FragmentCurrentPlanDashboard
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The coroutine runs on the main dispatcher, so the event post and handleDayWithoutTarget
        // both run on the UI thread after the read resumes.
        GlobalScope.launch(Dispatchers.Main) {
            val dayModel = dashboard.viewModelCurrentPlanDashboard.getCurrentDayPlanData()

            // A day with a target starts a run session; any other day is left to the dashboard
            if (dayModel.getTarget() > 0) {
                CoveEventBusManager.getInstance().eventBus.post(
                    ShowRunSession(
                        dayModel
                    )
                )
            } else {
                dashboard.handleDayWithoutTarget()
            }
        }
    }
}
