/*
 * Click listener for a button inside a bottom sheet. It logs an OK button tap on the battery
 * status screen, described as opening the main dashboard, then dismisses the sheet it was built
 * with.
 */
package com.renvaria.android.leonardo.dashboard

import android.view.View
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.theme.FirebaseEventParams
import com.google.android.material.bottomsheet.BottomSheetDialog

class DeviceConnectedOkListener constructor(private val dialog: BottomSheetDialog) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val coveAnalyticsEvent = AnalyticsLog()
        coveAnalyticsEvent.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
        coveAnalyticsEvent.setScreenName(FirebaseEventParams.ScreenName.BATTERY_STATUS_SCREEN.getValue())
        coveAnalyticsEvent.setDescription(FirebaseEventParams.Description.OPEN_MAIN_HOME_DASHBOARD.getValue())
        coveAnalyticsEvent.setUiElementName(FirebaseEventParams.UiElementName.OK_BUTTON.getValue())

        CoveAnalyticsManager.getInstance().logEvent(coveAnalyticsEvent)

        // Dismissed after logEvent, so the tap is recorded even though the sheet closes.
        dialog.dismiss()
    }


}
