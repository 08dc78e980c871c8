/*
 * Shows the menu screen as a list fed by MoreAdapter and turns each tapped title into a screen
 * launch, a toast or a dialog. onActivityCreated wires the list, the click listener and the
 * activity-scoped dashboard view model, then logs the screen-open event, and handleMenuClick runs
 * afterwards on taps. Most entries that touch the band check the connection and, through
 * blockIfSyncing, the dashboard's sync state before leaving this screen. Dispatch compares the
 * title text with localized string resources, so the adapter's title arrays must use these same
 * strings.
 */
package com.renvaria.android.leonardo.dashboard.more.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager.Companion.getInstance
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.leonardo.dashboard.SyncState
import com.renvaria.android.leonardo.dashboard.ViewModelActivityDashboard
import com.renvaria.android.leonardo.dashboard.more.adapter.MoreAdapter
import com.renvaria.android.leonardo.dashboard.more.viewmodel.FragmentMoreViewModel
import com.renvaria.android.leonardo.googlefit.GoogleFitActivity
import com.renvaria.android.leonardo.more.activities.ActivityAboutUs
import com.renvaria.android.leonardo.more.activities.ActivityAboutYourDevice
import com.renvaria.android.leonardo.more.activities.ActivityAlarm
import com.renvaria.android.leonardo.more.activities.ActivityContactTracingSync
import com.renvaria.android.leonardo.more.activities.ActivityEditProfile
import com.renvaria.android.leonardo.more.activities.ActivityHelpFeedback
import com.renvaria.android.leonardo.more.activities.ActivitySedentaryReminder
import com.renvaria.android.leonardo.more.activities.ActivitySettings
import com.renvaria.android.leonardo.more.activities.ActivityWatchFace
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage
import com.renvaria.android.theme.FirebaseConstants.PREVIOUS_SCREEN_NAME
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import com.renvaria.android.healthbuddies.activities.ManageHealthBuddiesActivity
import com.renvaria.android.leonardo.dashboard.ActivityLiveHealthFTU
import com.renvaria.android.leonardo.dashboard.TelemedicineProfile
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.covepreferences.SessionManager

class FragmentMore : Fragment() {

    companion object {
        fun newInstance(): FragmentMore = FragmentMore()
    }

    /**
     * Taken from the host activity's scope, so it carries the sync state held there. It is set in
     * onActivityCreated before the click listener exists, so blockIfSyncing never reads it
     * uninitialized.
     */
    private lateinit var viewmodelDashboard: ViewModelActivityDashboard

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_more_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel =
            ViewModelProviders.of(this).get(FragmentMoreViewModel::class.java)

        // activity!! throws if the fragment is not attached. Passing the activity returns the
        // instance the activity holds rather than one owned by this fragment.
        viewmodelDashboard =
            ViewModelProviders.of(activity!!).get(ViewModelActivityDashboard::class.java)

        requireView().findViewById<RecyclerView>(R.id.rv_more).layoutManager =
            LinearLayoutManager(activity)

        // With no activity the adapter stays null, the listener call is skipped, and the list gets
        // no adapter.
        val adapter =
            activity?.let {
                MoreAdapter(
                    it
                )
            }
        adapter?.setItemClickListener(object : MoreAdapter.ItemClickListener {
            override fun onItemClick(itemTitle: String) {
                handleMenuClick(itemTitle)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_more).adapter = adapter

        // The previous screen name is read into the event before it is overwritten below, so the
        // event names the screen the user came from.
        val profileReqInput = AnalyticsLog()
        profileReqInput.eventName = FirebaseEventParams.EventName.KH_OPEN.value
        profileReqInput.previousScreenName = PREVIOUS_SCREEN_NAME.value
        profileReqInput.screenName = FirebaseEventParams.ScreenName.BOTTOM_MENU_MORE_SCREEN.value
        getInstance().logEvent(profileReqInput)

        // Set after logging, so later reads of PREVIOUS_SCREEN_NAME see this menu screen.
        PREVIOUS_SCREEN_NAME.value =
            FirebaseEventParams.ScreenName.BOTTOM_MENU_MORE_SCREEN.value

    }

    /**
     * Each branch compares the title with context?.getString. With no context every comparison is
     * false, so a tap does nothing. Only the first matching branch runs, and a title with no
     * branch is ignored.
     */
    private fun handleMenuClick(itemTitle: String) {
        if (itemTitle == context?.getString(R.string.my_profile)) {
            val profileReqInput = AnalyticsLog()
            profileReqInput.eventName = FirebaseEventParams.EventName.KH_TAP.value
            profileReqInput.screenName =
                FirebaseEventParams.ScreenName.BOTTOM_MENU_MORE_SCREEN.value
            profileReqInput.description =
                FirebaseEventParams.Description.OPEN_EDIT_PROFILE_SCREEN.value
            profileReqInput.uiElementName =
                FirebaseEventParams.UiElementName.PROFILE_EDIT_BUTTON.value
            getInstance().logEvent(profileReqInput)


            // The tap is logged even when a running sync stops the profile screen from opening.
            if (!blockIfSyncing())
                startActivity(Intent(activity, ActivityEditProfile::class.java))
        } else if (itemTitle == context?.getString(R.string.watch_face)) {
            // The connection is checked before the sync state here, so a disconnected band gets
            // the not-connected toast even during a sync.
            if (BleApiManager.getInstance(activity).getBleApi()
                    .getConnectionStatus() == ConnectionStatus.CONNECTED
            ) {
                if (!blockIfSyncing())
                    startActivity(Intent(activity, ActivityWatchFace::class.java))
            } else {
                Toast.makeText(
                    context,
                    getString(R.string.band_not_connected),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else if (itemTitle == context?.getString(R.string.sedentary_alarm)) {
            // The sedentary and vibration alarm entries only check the sync state. The band's
            // connection is not tested.
            if (!blockIfSyncing())
                startActivity(Intent(activity, ActivitySedentaryReminder::class.java))
        } else if (itemTitle == context?.getString(R.string.manual_sync)) {
            // Unlike the watch face entry, the sync state is checked first, so during a sync only
            // the syncing toast shows, whatever the connection.
            if (!blockIfSyncing()) {
                if (BleApiManager.getInstance(context).bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
                    startActivity(Intent(activity, ActivityContactTracingSync::class.java))

                } else
                    Toast.makeText(
                        context,
                        getString(R.string.band_not_connected),
                        Toast.LENGTH_SHORT
                    )
                        .show()

            }
        } else if (itemTitle == context?.getString(R.string.vibration_alarm)) {
            if (!blockIfSyncing())
                startActivity(Intent(activity, ActivityAlarm::class.java))
        } else if (itemTitle == context?.getString(R.string.settings)) {
            val profileReqInput = AnalyticsLog()
            profileReqInput.eventName = FirebaseEventParams.EventName.KH_TAP.value
            profileReqInput.screenName =
                FirebaseEventParams.ScreenName.BOTTOM_MENU_MORE_SCREEN.value
            profileReqInput.description =
                FirebaseEventParams.Description.OPEN_SETTINGS_SCREEN.value
            profileReqInput.uiElementName =
                FirebaseEventParams.UiElementName.SETTINGS_BUTTON.value
            getInstance().logEvent(profileReqInput)

            if (!blockIfSyncing())
                startActivity(Intent(activity, ActivitySettings::class.java))
        } else if (itemTitle == context?.getString(R.string.tutorials)) {
            Toast.makeText(
                activity!!,
                resources.getString(R.string.coming_soon),
                Toast.LENGTH_SHORT
            )
                .show()
        } else if (itemTitle == context?.getString(R.string.abt_your_device)) {
            val profileReqInput = AnalyticsLog()
            profileReqInput.eventName = FirebaseEventParams.EventName.KH_TAP.value
            profileReqInput.screenName =
                FirebaseEventParams.ScreenName.BOTTOM_MENU_MORE_SCREEN.value
            profileReqInput.description =
                FirebaseEventParams.Description.OPEN_ABOUT_YOUR_DEVICE_SCREEN.value
            profileReqInput.uiElementName =
                FirebaseEventParams.UiElementName.ABOUT_YOUR_DEVICE_BUTTON.value
            getInstance().logEvent(profileReqInput)

            // Logged before the connection check, so taps made while disconnected are still
            // counted.
            if (BleApiManager.getInstance(activity).getBleApi()
                    .getConnectionStatus() == ConnectionStatus.CONNECTED
            ) {
                if (!blockIfSyncing())
                    startActivity(Intent(activity, ActivityAboutYourDevice::class.java))
            } else {
                // A disconnected band gets a bottom sheet here instead of the toast the other
                // entries use, and its single button only closes it.
                val dialog = BottomSheetDialogOneButtonTitleMessage(
                    context!!,
                    getString(R.string.band_not_connected),
                    getString(R.string.please_connect_the_device)
                )
                dialog.setPositiveButton(
                    getString(com.renvaria.sdk.ble.R.string.ok),
                    DismissClickListener(dialog)
                )
                dialog.show()
            }
        } else if (itemTitle == context?.getString(R.string.google_fit)) {

            val profileReqInput = AnalyticsLog()
            profileReqInput.eventName = FirebaseEventParams.EventName.KH_TAP.value
            profileReqInput.screenName =
                FirebaseEventParams.ScreenName.BOTTOM_MENU_MORE_SCREEN.value
            profileReqInput.description =
                FirebaseEventParams.Description.OPEN_GOOGLE_FIT_SCREEN.value
            profileReqInput.uiElementName =
                FirebaseEventParams.UiElementName.GOOGLE_FIT_BUTTON.value
            getInstance().logEvent(profileReqInput)


            // The Google Fit, help, about us, telemedicine and health buddies entries open without
            // any connection or sync check.
            startActivity(Intent(activity, GoogleFitActivity::class.java))
        } else if (itemTitle == context?.getString(R.string.help_feedback)) {
            val profileReqInput = AnalyticsLog()
            profileReqInput.eventName = FirebaseEventParams.EventName.KH_TAP.value
            profileReqInput.screenName =
                FirebaseEventParams.ScreenName.BOTTOM_MENU_MORE_SCREEN.value
            profileReqInput.description =
                FirebaseEventParams.Description.OPEN_HELP_FEEDBACK_SCREEN.value
            profileReqInput.uiElementName =
                FirebaseEventParams.UiElementName.HELP_FEEDBACK_BUTTON.value
            getInstance().logEvent(profileReqInput)


            startActivity(Intent(activity, ActivityHelpFeedback::class.java))
        } else if (itemTitle == context?.getString(R.string.about_us)) {
            val profileReqInput = AnalyticsLog()
            profileReqInput.eventName = FirebaseEventParams.EventName.KH_TAP.value
            profileReqInput.screenName =
                FirebaseEventParams.ScreenName.BOTTOM_MENU_MORE_SCREEN.value
            profileReqInput.description =
                FirebaseEventParams.Description.OPEN_ABOUT_SCREEN.value
            profileReqInput.uiElementName =
                FirebaseEventParams.UiElementName.ABOUT_BUTTON.value
            getInstance().logEvent(profileReqInput)

            startActivity(Intent(activity, ActivityAboutUs::class.java))
        } else if (itemTitle == context?.getString(R.string.live_health_ftu_title)) {
            // The onboarding shows once; after it the row opens the band's live screen directly.
            if (BleApiManager.getInstance(activity).getBleApi().getConnectionStatus() != ConnectionStatus.CONNECTED)
                Toast.makeText(context, getString(R.string.band_not_connected), Toast.LENGTH_SHORT).show()
            else if (!blockIfSyncing()) {
                // Checks run in order: connection, then sync, then the onboarding flag. The flag
                // is only read here and is never set in this class.
                if (SessionManager.getInstance(activity).isHealthMonitoringOnboardingShown)
                    AppNavigator.navigateToActivityLive(requireActivity())
                else startActivity(Intent(activity, ActivityLiveHealthFTU::class.java))
            }
        } else if (itemTitle == context?.getString(R.string.telemedicine)) {
            startActivity(Intent(activity, TelemedicineProfile::class.java))
        } else if (itemTitle == context?.getString(R.string.health_buddies_title)) {
            startActivity(Intent(activity, ManageHealthBuddiesActivity::class.java))
        }
    }

    // Shows a toast and returns true while a sync is running
    private fun blockIfSyncing(): Boolean {
        // A null LiveData value, with no sync state posted yet, counts as not syncing, so the
        // caller goes ahead.
        if (viewmodelDashboard.syncStateLiveData.value == SyncState.SYNINCING) {
            Toast.makeText(
                activity,
                getString(R.string.syncing_please_wait),
                Toast.LENGTH_LONG
            )
                .show()
            return true
        } else {
            return false
        }
    }

    /**
     * Holds the dialog it was made for, so the button closes that same sheet.
     */
    private class DismissClickListener(private val message: BottomSheetDialogOneButtonTitleMessage) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            message.dismiss()
        }
    }

}
