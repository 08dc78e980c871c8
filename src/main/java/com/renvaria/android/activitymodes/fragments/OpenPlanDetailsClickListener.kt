/*
 * Handles taps on the current-plan card of a running plan. It logs a tap analytics event for the
 * modes dashboard screen and then opens ActivityPlanDetails. It reaches the fragment through the
 * updater's dashboard field.
 */
package com.renvaria.android.activitymodes.fragments

import android.content.Intent
import android.view.View
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.activitymodes.activities.ActivityPlanDetails
import com.renvaria.android.theme.FirebaseEventParams

class OpenPlanDetailsClickListener(private val updater: PlanDashboardUpdater) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The analytics event is sent before navigation starts, so the tap is recorded first.
        val log = AnalyticsLog()
        log.eventName = FirebaseEventParams.EventName.KH_TAP.value
        log.screenName = FirebaseEventParams.ScreenName.MAIN_MODES_DASHBOARD.value
        log.description = FirebaseEventParams.Description.OPEN_CURRENT_PLAN_CARD.value
        log.uiElementName = FirebaseEventParams.UiElementName.MODES_VIEW_CURRENT_PLAN_CARD.value
        CoveAnalyticsManager.getInstance().logEvent(log)

        val dashboard = updater.dashboard
        val intent = Intent(dashboard.context, ActivityPlanDetails::class.java)
        // The activity is started from the fragment, so its result returns to the dashboard's
        // onActivityResult under REQUEST_CODE_PLAN_DETAILS.
        dashboard.startActivityForResult(intent, dashboard.REQUEST_CODE_PLAN_DETAILS)
    }
}
