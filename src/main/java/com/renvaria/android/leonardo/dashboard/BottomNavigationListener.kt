/*
 * Handles bottom navigation taps: each of the five known menu items navigates the NavController to
 * the destination with the same id, then logs a tap analytics event. Every event uses the KH_TAP
 * name and the MAIN_HOME_DASHBOARD screen, with a description and UI element name particular to
 * the tab. The menu item ids must therefore also be destination ids in the navigation graph.
 */
package com.renvaria.android.leonardo.dashboard

import android.view.MenuItem
import androidx.navigation.NavController
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class BottomNavigationListener constructor(private val navController: NavController) :
    BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Navigation runs before logging, so if navigate throws, for example on an id the current
     * graph does not contain, that tap's event is never logged.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.fragmentHome -> {
                navController.navigate(R.id.fragmentHome)
                // A fresh AnalyticsLog is built for each tap, and the four setters fill it before
                // logEvent sends it.
                val coveAnalyticsEvent = AnalyticsLog()
                coveAnalyticsEvent.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                coveAnalyticsEvent.setScreenName(FirebaseEventParams.ScreenName.MAIN_HOME_DASHBOARD.getValue())
                coveAnalyticsEvent.setDescription(FirebaseEventParams.Description.OPEN_BOTTOM_MENU_HOME.getValue())
                coveAnalyticsEvent.setUiElementName(FirebaseEventParams.UiElementName.BOTTOM_MENU_HOME_BUTTON.getValue())
                CoveAnalyticsManager.getInstance().logEvent(coveAnalyticsEvent)

            }
            R.id.fragmentFitness -> {
                // The fitness tab is logged with the BUDDIES description and button constants, as
                // they stand.
                navController.navigate(R.id.fragmentFitness)
                val coveAnalyticsEvent = AnalyticsLog()
                coveAnalyticsEvent.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                coveAnalyticsEvent.setScreenName(FirebaseEventParams.ScreenName.MAIN_HOME_DASHBOARD.getValue())
                coveAnalyticsEvent.setDescription(FirebaseEventParams.Description.OPEN_BOTTON_MENU_BUDDIES.getValue())
                coveAnalyticsEvent.setUiElementName(FirebaseEventParams.UiElementName.BOTTOM_MENU_BUDDIES_BUTTON.getValue())
                CoveAnalyticsManager.getInstance().logEvent(coveAnalyticsEvent)

            }
            R.id.fragmentRank -> {
                navController.navigate(R.id.fragmentRank)
                val coveAnalyticsEvent = AnalyticsLog()
                coveAnalyticsEvent.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                coveAnalyticsEvent.setScreenName(FirebaseEventParams.ScreenName.MAIN_HOME_DASHBOARD.getValue())
                coveAnalyticsEvent.setDescription(FirebaseEventParams.Description.OPEN_BOTTOM_MENU_RANK.getValue())
                coveAnalyticsEvent.setUiElementName(FirebaseEventParams.UiElementName.BOTTOM_MENU_RANK_BUTTON.getValue())
                CoveAnalyticsManager.getInstance().logEvent(coveAnalyticsEvent)

            }
            R.id.fragmentHealth -> {
                navController.navigate(R.id.fragmentHealth)
                val coveAnalyticsEvent = AnalyticsLog()
                coveAnalyticsEvent.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                coveAnalyticsEvent.setScreenName(FirebaseEventParams.ScreenName.MAIN_HOME_DASHBOARD.getValue())
                coveAnalyticsEvent.setDescription(FirebaseEventParams.Description.OPEN_BOTTOM_MENU_HEALTH.getValue())
                coveAnalyticsEvent.setUiElementName(FirebaseEventParams.UiElementName.BOTTOM_MENU_HEALTH_BUTTON.getValue())
                CoveAnalyticsManager.getInstance().logEvent(coveAnalyticsEvent)

            }
            R.id.fragmentMore -> {
                // This is the last branch; adding a tab means a new branch here, with its own
                // description and UI element constants.
                navController.navigate(R.id.fragmentMore)
                val coveAnalyticsEvent = AnalyticsLog()
                coveAnalyticsEvent.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                coveAnalyticsEvent.setScreenName(FirebaseEventParams.ScreenName.MAIN_HOME_DASHBOARD.getValue())
                coveAnalyticsEvent.setDescription(FirebaseEventParams.Description.OPEN_BOTTOM_MENU_MORE.getValue())
                coveAnalyticsEvent.setUiElementName(FirebaseEventParams.UiElementName.BOTTOM_MENU_MORE_BUTTON.getValue())
                CoveAnalyticsManager.getInstance().logEvent(coveAnalyticsEvent)

            }
        }
        // True is returned for every item, even an id that matches no branch, so the bar shows
        // that item as selected with no navigation and no event logged.
        return true
    }
}
