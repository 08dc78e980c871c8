/*
 * Shows a three-page first-time introduction for preparation plans, with three dot indicators, a
 * build-plan button and a history link. onCreateView inflates the layout, and onViewCreated then
 * wires everything: the pager and its dots, the page listener, the button, a main-thread coroutine
 * that decides whether history is shown, and an open-screen analytics event. Both click handlers
 * check connectivity and then open a web viewer with a URL read from the stored plan config in
 * UserDataManager. The shared FirebaseConstants.PREVIOUS_SCREEN_NAME is read for the open event
 * and then overwritten with this screen's name.
 */
package com.renvaria.android.activitymodes.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.activitymodes.ActivityModesNavigator
import com.renvaria.android.activitymodes.R
import com.renvaria.android.activitymodes.adapters.PlanFtuPagerAdapter
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.WebViewUrlBean
import com.renvaria.utils.utility.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FragmentPreparationPlanFTUScreens : BaseFragment() {


    companion object {
        /**
         * Puts both strings in the arguments bundle under the keys "param1" and "param2", so the
         * framework hands them back when it re-creates the fragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FragmentPreparationPlanFTUScreens().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was built without newInstance, and then this block
        // is skipped.
        arguments?.let {
            val param1 = it.getString("param1")
            val param2 = it.getString("param2")

        }


    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_fragment_preparation_plan_dashboard, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The list order sets the page order: FTU1 is page 0, FTU2 is page 1 and FTU3 is page 2.
        // These positions match dots 1 to 3 in the listener below.
        val fragmentList: ArrayList<Fragment> = ArrayList<Fragment>()
        fragmentList.add(FragmentPreprationPlanFTU1.newInstance())
        fragmentList.add(FragmentPreprationPlanFTU2.newInstance())
        fragmentList.add(FragmentPreprationPlanFTU3.newInstance())
        val pager = requireView().findViewById<ViewPager>(R.id.plan_ftu_pager)
        // childFragmentManager ties the page fragments to this fragment's lifecycle rather than to
        // the activity's.
        pager.adapter =
            PlanFtuPagerAdapter(childFragmentManager, fragmentList)


        // The page listener is attached only after the adapter is set, so it cannot fire for the
        // starting page; the dots are set here by hand with dot 1 highlighted.
        requireView().findViewById<ImageView>(R.id.imageViewDot1)
            .setBackgroundResource(R.drawable.tab_view_indicator)
        requireView().findViewById<ImageView>(R.id.imageViewDot2)
            .setBackgroundResource(R.drawable.light_dot)
        requireView().findViewById<ImageView>(R.id.imageViewDot3)
            .setBackgroundResource(R.drawable.light_dot)


        requireView().findViewById<ViewPager>(R.id.plan_ftu_pager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // Each case highlights one dot and dims the other two. For example, swiping to pos
                // 1 gives dot 2 the indicator drawable and dots 1 and 3 the light one. Positions
                // outside 0 to 2 change nothing, and three pages never produce them.
                override fun onPageSelected(pos: Int) {
                    when (pos) {
                        0 -> {
                            requireView().findViewById<ImageView>(
                                R.id.imageViewDot1
                            ).setBackgroundResource(R.drawable.tab_view_indicator)
                            requireView().findViewById<ImageView>(R.id.imageViewDot2)
                                .setBackgroundResource(R.drawable.light_dot)
                            requireView().findViewById<ImageView>(R.id.imageViewDot3)
                                .setBackgroundResource(R.drawable.light_dot)

                        }

                        1 -> {

                            requireView().findViewById<ImageView>(R.id.imageViewDot2)
                                .setBackgroundResource(R.drawable.tab_view_indicator)
                            requireView().findViewById<ImageView>(
                                R.id.imageViewDot1
                            ).setBackgroundResource(R.drawable.light_dot)
                            requireView().findViewById<ImageView>(R.id.imageViewDot3)
                                .setBackgroundResource(R.drawable.light_dot)


                        }

                        2 -> {
                            requireView().findViewById<ImageView>(R.id.imageViewDot3)
                                .setBackgroundResource(R.drawable.tab_view_indicator)
                            requireView().findViewById<ImageView>(
                                R.id.imageViewDot1
                            ).setBackgroundResource(R.drawable.light_dot)
                            requireView().findViewById<ImageView>(R.id.imageViewDot2)
                                .setBackgroundResource(R.drawable.light_dot)

                        }


                    }
                }

                // The interface requires the scroll callbacks, but only page selection changes the
                // dots.
                override fun onPageScrolled(
                    pos: Int, posOff: Float,
                    posOffPx: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })

        requireView().findViewById<Button>(R.id.btn_build_plan).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The tap is logged before the network check, so it is recorded even when the
                // device is offline.
                val analyticsLog = com.renvaria.analytics.AnalyticsLog()
                analyticsLog.setEventName(FirebaseEventParams.EventName.KH_TAP.getValue())
                analyticsLog.setScreenName(FirebaseEventParams.ScreenName.MAIN_MODES_DASHBOARD.getValue())
                analyticsLog.setDescription(
                    FirebaseEventParams.Description.OPEN_BUILD_NEW_PLAN.getValue())
                analyticsLog.setUiElementName(
                    FirebaseEventParams.UiElementName.MODES_BUILD_NEW_PLAN_BUTTON.getValue())


                com.renvaria.analytics.CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
                // When offline, the user sees the dialog and the handler returns without
                // navigating.
                if (!AppUtils.isNetConnected(activity)) {
                    showNoInternetDialog()
                    return
                }

                val userMetaData: WebViewUrlBean =
                    UserDataManager.getInstance(requireContext()).planConfigUrlsFromPref

                // The handler navigates only when the onboarding URL is non-null and passes
                // AppUtils.isValidUrl; otherwise the tap does nothing beyond the analytics event.
                if (userMetaData.onboarding != null) {
                    val url = UserDataManager.getInstance(requireContext()).planConfigUrlsFromPref.onboarding
                    if (AppUtils.isValidUrl(url)) {
                        ActivityModesNavigator.navigateToWorkoutWebViewer(
                            requireContext(), getString(
                                R.string.build_plan
                            ), url)
                    }
                }


            }

        })

        // Runs on the main dispatcher because it touches views. The context check and the view?.
        // safe calls turn it into a no-op if the fragment has lost its context or view by the time
        // it runs.
        GlobalScope.launch(Dispatchers.Main) {

            if (context != null) {

                // A plan history count of 1 or more shows the link and sets its handler; a count
                // of 0 or less hides it with GONE, so it takes no layout space.
                if (SessionManager.getInstance(requireContext()).getPlanHistoryCount() > 0) {
                    this@FragmentPreparationPlanFTUScreens.view?.findViewById<TextView>(R.id.view_history)?.visibility = View.VISIBLE

                    this@FragmentPreparationPlanFTUScreens.view?.findViewById<TextView>(R.id.view_history)?.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Connectivity is checked at click time, not when the link is shown,
                            // so going offline later still brings up the dialog.
                            if (!AppUtils.isNetConnected(activity)) {
                                showNoInternetDialog()
                                return
                            }

                            // Opens the stored userPlanHistory URL under the history title,
                            // re-reading the plan config at click time.
                            ActivityModesNavigator.navigateToWorkoutWebViewer(
                                requireContext(), getString(R.string.history), UserDataManager.getInstance(requireContext()).planConfigUrlsFromPref.userPlanHistory)
                        }

                    })

                } else {
                    this@FragmentPreparationPlanFTUScreens.view?.findViewById<TextView>(R.id.view_history)?.visibility = View.GONE
                }
            }
        }



        AnalyticsLog().let {
            it.eventName=(FirebaseEventParams.EventName.KH_OPEN.value)
            it.previousScreenName=(FirebaseConstants.PREVIOUS_SCREEN_NAME.value)
            it.screenName= FirebaseEventParams.ScreenName.MAIN_MODES_DASHBOARD.value
            CoveAnalyticsManager.getInstance().logEvent(it)
        }
        // The next screen that logs an open event will read this dashboard name as its previous
        // screen.
        FirebaseConstants.PREVIOUS_SCREEN_NAME.value= FirebaseEventParams.ScreenName.MAIN_MODES_DASHBOARD.value
    }

    /**
     * Defers entirely to the base class; the pager and listeners go away with the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
