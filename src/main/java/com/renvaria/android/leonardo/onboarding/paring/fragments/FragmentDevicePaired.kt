/*
 * Shows the pairing-success screen. When its view is created, it logs an open event that names the
 * previous screen, then records itself as the previous screen. Its Next button logs a tap event
 * and then hands control to the hosting ActivityPairing. The shared PREVIOUS_SCREEN_NAME value
 * links these events across screens, so it must be read before it is written.
 */
package com.renvaria.android.leonardo.onboarding.paring.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.leonardo.onboarding.paring.activities.ActivityPairing
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import kotlinx.android.synthetic.main.fragment_fragment_device_paired.*
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [FragmentDevicePaired.newInstance] factory method to
 * create an instance of this fragment.
 */
class FragmentDevicePaired : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The block runs only when arguments were set, as newInstance does, and it looks both
        // strings up under the same keys newInstance used.
        arguments?.let {
            it.getString(ARG_PARAM1)
            it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fragment_device_paired, container, false)

    }

    /**
     * This runs after onCreateView has returned the inflated layout, so the synthetic btn_next
     * reference can resolve against this fragment's view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val analyticsLog: AnalyticsLog = AnalyticsLog()

        analyticsLog.setEventName(FirebaseEventParams.EventName.KH_OPEN.getValue())
        // The shared previous-screen name is read here before it is overwritten below. Swapping
        // the two steps would make this event report this screen as its own predecessor.
        analyticsLog.setPreviousScreenName(FirebaseConstants.PREVIOUS_SCREEN_NAME.getValue())
        analyticsLog.setScreenName(FirebaseEventParams.ScreenName.PAIRING_SUCCESS_SCREEN.getValue())

        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)

        // The next screen's open event picks up this name as its previous screen.
        FirebaseConstants.PREVIOUS_SCREEN_NAME.setValue(FirebaseEventParams.ScreenName.PAIRING_SUCCESS_SCREEN.getValue())

        btn_next.setOnClickListener(object :
            View.OnClickListener {
            // The tap is logged first, and then onBluetoothPairedNextClicked is called on the
            // host. The fragment must be attached to an ActivityPairing, because the cast throws
            // otherwise.
            override fun onClick(v: View?) {


                // A fresh log object is built for each tap. Tap events set a description and UI
                // element name but no previous-screen name.
                val analyticsLog: AnalyticsLog = AnalyticsLog()

                analyticsLog.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                analyticsLog.setScreenName(FirebaseEventParams.ScreenName.PAIRING_SUCCESS_SCREEN.getValue())
                analyticsLog.setDescription(FirebaseEventParams.Description.OPEN_GOAL_SETTINGS_SCREEN.getValue())
                analyticsLog.setUiElementName(FirebaseEventParams.UiElementName.NEXT_BUTTON.getValue())
                CoveAnalyticsManager.getInstance().logEvent(analyticsLog)

                (activity as ActivityPairing).onBluetoothPairedNextClicked()
            }
        })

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
         * @return A new instance of fragment FragmentDevicePaired.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FragmentDevicePaired().apply {
                // The strings go into the arguments bundle, which the framework keeps when it
                // recreates the fragment, so onCreate can find them after recreation.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
