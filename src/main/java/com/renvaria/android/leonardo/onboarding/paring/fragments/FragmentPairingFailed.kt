/*
 * Shows the pairing-failure screen: when its view is created, it stops the BLE service, wires two
 * click targets and logs an open event. Try again logs a tap and then calls onTryAgainClicked on
 * the hosting ActivityPairing. The trouble text opens a web viewer with the troubleshooting
 * address and then logs its own tap. As on the success screen, the shared PREVIOUS_SCREEN_NAME is
 * read into the open event first and then set to this screen, so the next screen reports this one
 * as its predecessor.
 */
package com.renvaria.android.leonardo.onboarding.paring.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import kotlinx.android.synthetic.main.fragment_fragment_pairing_failed.*
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [FragmentPairingFailed.newInstance] factory method to
 * create an instance of this fragment.
 */
class FragmentPairingFailed : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The block runs only when arguments were set, as newInstance does, and it looks both
        // strings up under the keys newInstance used.
        arguments?.let {
            it.getString(ARG_PARAM1)
            it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fragment_pairing_failed, container, false)
    }

    /**
     * This runs after onCreateView has returned the inflated layout, so the synthetic btn_tryagain
     * and having_trouble_text references resolve against this fragment's view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The manager is obtained through getInstance with the host activity. The stop runs on
        // every view creation, including when the view is rebuilt for a fragment that is still
        // alive.
        val bleApi = BleApiManager.getInstance(activity)
        bleApi.bleApi.stopService()
        btn_tryagain.setOnClickListener(object :
            View.OnClickListener {
            // The tap is logged before control passes to the host. The cast requires the fragment
            // to be attached to ActivityPairing and throws otherwise.
            override fun onClick(v: View?) {


                val analyticsLog: AnalyticsLog = AnalyticsLog()

                analyticsLog.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                analyticsLog.setScreenName(FirebaseEventParams.ScreenName.PAIRING_FAILED_SCREEN.getValue())
                analyticsLog.setDescription(FirebaseEventParams.Description.OPEN_DEVICE_SELECTION_SCREEN.getValue())
                analyticsLog.setUiElementName(FirebaseEventParams.UiElementName.TRY_AGAIN.getValue())
                CoveAnalyticsManager.getInstance().logEvent(analyticsLog)

                (activity as ActivityPairing).onTryAgainClicked()
            }
        })
        // Here navigation happens before the tap event is logged, the reverse of the Try again
        // handler. activity!! throws if the fragment is no longer attached when the click arrives.
        having_trouble_text.setOnClickListener {
            AppNavigator.navigateToWebViewer(activity!!,
                getString(R.string.troubleshoot), AppConstants.TROUBLESHOOT_URL.getValue())


            val analyticsLog: AnalyticsLog = AnalyticsLog()

            analyticsLog.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
            analyticsLog.setScreenName(FirebaseEventParams.ScreenName.PAIRING_FAILED_SCREEN.getValue())
            analyticsLog.setDescription(FirebaseEventParams.Description.OPEN_TROUBLE_SHOOT_SCREEN.getValue())
            analyticsLog.setUiElementName(FirebaseEventParams.UiElementName.PAIRING_TROUBLE_SHOOT.getValue())
            CoveAnalyticsManager.getInstance().logEvent(analyticsLog)

        }

        // The open event is built after the listeners are set, but clicks can only arrive after
        // this method returns, so tap events still follow it.
        val analyticsLog: AnalyticsLog = AnalyticsLog()

        analyticsLog.setEventName(FirebaseEventParams.EventName.KH_OPEN.getValue())
        // The previous-screen name is read here before it is overwritten just below. Swapping the
        // two steps would make this screen report itself as its own predecessor.
        analyticsLog.setPreviousScreenName(FirebaseConstants.PREVIOUS_SCREEN_NAME.getValue())
        analyticsLog.setScreenName(FirebaseEventParams.ScreenName.PAIRING_FAILED_SCREEN.getValue())
        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
        // The next screen's open event reads this value as its previous screen.
        FirebaseConstants.PREVIOUS_SCREEN_NAME.setValue(FirebaseEventParams.ScreenName.PAIRING_FAILED_SCREEN.getValue())
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment FragmentPairingFailed.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FragmentPairingFailed().apply {
                // The strings are kept in the arguments bundle, which the framework restores when
                // it recreates the fragment, so onCreate can look them up again under the same
                // keys.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
