/*
 * Hosts the home screen: a tabbed ViewPager whose pages depend on the paired device type, plus a
 * header icon showing the BLE connection state. onAttach starts observing the view model's
 * connection LiveData, and onDetach removes the observer. onViewCreated reads the device type from
 * SessionManager, picks a title array and builds one page per recognised title. It then binds the
 * adapter, links the TabLayout with setupWithViewPager and only then calls setupTabs, because
 * linking rebuilds the tabs and would drop custom views set earlier. The tabTitles, fragments,
 * tabPos and adapter fields are set there and read later by the scroll, click and permission
 * callbacks.
 */
package com.renvaria.android.leonardo.dashboard.home.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.renvaria.android.activitymodes.fragments.FragmentActivityDashboard
import com.renvaria.android.activitymodes.fragments.FragmentPreparationPlanMainDashboard
import com.renvaria.android.activitymodes.fragments.FragmentWorkoutDashboard
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.android.leonardo.dashboard.HomeNavigationElement
import com.renvaria.android.leonardo.dashboard.home.adapters.HomeDashboardPagerAdapter
import com.renvaria.android.leonardo.dashboard.home.viewmodel.FragmentHomeDashboardViewModel
import com.renvaria.android.leonardo.ecosystem.fragments.FragmentEcoSystem
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.repository.datasync.domainlogic.SyncManager
import com.renvaria.utils.utility.LogHelper
import com.renvaria.virtualrun.ui.fragments.FragmentVirtualTrackList
import com.google.android.material.tabs.TabLayout

/**
 * Expects to be hosted by ActivityDashboard. With any other host the icon updates are skipped, and
 * a tap on the status icon fails its cast.
 */
class FragmentHomeDashboard : Fragment() {

    /**
     * Assigned in onAttach; it supplies the connection status LiveData that the observer below
     * listens to.
     */
    private lateinit var dashboardViewModel: FragmentHomeDashboardViewModel
    /**
     * Set in onViewCreated. The permission callback and the header click listener read it, so
     * neither may run before the view exists.
     */
    lateinit var homeDashboardPagerAdapter: HomeDashboardPagerAdapter
    /**
     * Pages for the pager, filled in step with tabTitles. It is cleared on every onViewCreated, so
     * recreating the view does not add pages twice.
     */
    private val fragments: ArrayList<Fragment> = ArrayList<Fragment>()
    /**
     * Replaced by a resource array when the stored device type matches a branch in onViewCreated.
     * If nothing matches it keeps its earlier value, which is empty on the first pass, and the
     * pager then gets no pages.
     */
    private var tabTitles: Array<String> = arrayOf()

    /**
     * Index of the tab that starts selected. onViewCreated overwrites it from the "tab_pos_child"
     * argument, and setupTabs uses it to choose which badge starts visible.
     */
    var tabPos = 1

    /**
     * Switches the header icon between the connected and disconnected drawables that
     * ActivityDashboard supplies. The same instance is registered in onAttach and removed in
     * onDetach, so removal only works while this field keeps that object.
     */
    val connectionStateObserver: Observer<ConnectionStatus> =
        object : Observer<ConnectionStatus> {
            override fun onChanged(t: ConnectionStatus?) {
                // Null and every status other than CONNECTED fall to the disconnected icon.
                if (t== ConnectionStatus.CONNECTED) {
                    if (activity is ActivityDashboard) {
                        requireView().findViewById<ImageView>(R.id.iv_connected_status)
                            .setImageResource((activity as ActivityDashboard).getConnectedDeviceIcon())
                    }
                } else {
                    if (activity is ActivityDashboard) {
                        requireView().findViewById<ImageView>(R.id.iv_connected_status)
                            .setImageResource((activity as ActivityDashboard).getDisconnectedDeviceIcon())
                    }
                }
            }
        }

    /**
     * Swaps each of the three tabs for an inflated customized_tab_view with a title and a badge,
     * then adds a listener that moves the badge and the white title colour to the selected tab.
     */
    private fun setupTabs() {
        // Inflated with no parent because setCustomView attaches it to the tab.
        val tabOne = LayoutInflater.from(activity).inflate(R.layout.customized_tab_view, null)
        var tab_title = tabOne.findViewById<TextView>(R.id.tab_title)
        var tab_badge = tabOne.findViewById<ImageView>(R.id.tab_badge)

        tab_title.setText(resources.getString(R.string.activity))
        // Only the tab whose index equals tabPos starts with a visible badge. For example, tabPos
        // 1 shows the badge on the home tab and hides it on tabs 0 and 2.
        if (tabPos == 0) {
            tab_badge.setVisibility(View.VISIBLE)
        } else
            tab_badge.setVisibility(View.GONE)

        // getTabAt returns null for an index beyond the tab count, so with fewer than three titles
        // the missing tabs are skipped without error.
        requireView().findViewById<TabLayout>(R.id.tabLayout_home).getTabAt(0)?.setCustomView(tabOne)

        val tabTwo = LayoutInflater.from(activity).inflate(R.layout.customized_tab_view, null)
        tab_title = tabTwo.findViewById<TextView>(R.id.tab_title)
        tab_badge = tabTwo.findViewById<ImageView>(R.id.tab_badge)

        if (tabPos == 1) {
            tab_badge.setVisibility(View.VISIBLE)
        } else
            tab_badge.setVisibility(View.GONE)

        tab_title.setText(resources.getString(R.string.home))

        // Only this tab's title is set to white here. The first and third keep the layout's colour
        // until the selection listener changes them.
        tab_title.setTextColor(resources.getColor(R.color.white))

        requireView().findViewById<TabLayout>(R.id.tabLayout_home).getTabAt(1)?.setCustomView(tabTwo)

        val tabThree = LayoutInflater.from(activity).inflate(R.layout.customized_tab_view, null)
        tab_title = tabThree.findViewById<TextView>(R.id.tab_title)
        tab_badge = tabThree.findViewById<ImageView>(R.id.tab_badge)
        if (tabPos == 2) {
            tab_badge.setVisibility(View.VISIBLE)
        } else
            tab_badge.setVisibility(View.GONE)
        // The third page is modes, or the ecosystem for bands with two pages of their own.
        tab_title.setText(tabTitles.getOrElse(2) { resources.getString(R.string.modes) })
        requireView().findViewById<TabLayout>(R.id.tabLayout_home).getTabAt(2)?.setCustomView(tabThree)
        // Both callbacks use !! on the custom view, so they depend on every selectable tab having
        // received one above.
        requireView().findViewById<TabLayout>(R.id.tabLayout_home)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Selection turns the title white and shows the badge; onTabUnselected
                    // reverses both for the tab being left.
                    val customView = tab.getCustomView()!!

                    val tabBadge = customView.findViewById<ImageView>(R.id.tab_badge)
                    val tabTitle = customView.findViewById<TextView>(R.id.tab_title)
                    tabTitle.setTextColor(resources.getColor(R.color.white))
                    tabBadge.setVisibility(View.VISIBLE)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                    val customView = tab.getCustomView()!!
                    val tab_badge = customView.findViewById<ImageView>(R.id.tab_badge)
                    tab_badge.setVisibility(View.GONE)
                    val tab_title = customView.findViewById<TextView>(R.id.tab_title)
                    tab_title.setTextColor(resources.getColor(R.color.text_color_dark_grey))
                }

                // Reselecting the current tab changes nothing.
                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * The view model is scoped to this fragment but built with an activity-based factory.
     * Observation is tied to the fragment's lifecycle rather than the view's, so it starts before
     * any view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        dashboardViewModel = ViewModelProviders.of(
            this,
            ViewModelFactory(requireActivity())
        )[FragmentHomeDashboardViewModel::class.java]
        // The !! requires the view model to expose a non-null LiveData at attach time.
        dashboardViewModel.connectionStatusLiveDataInstance!!.observe(this, connectionStateObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        LogHelper.d("preplan", "FragmentHomeDashboard onCreateView: called")
        return inflater.inflate(R.layout.fragment_home_dashboard_fragment, container, false)
    }

    /**
     * Removes the observer added in onAttach, so no connection updates reach a detached fragment.
     */
    override fun onDetach() {
        super.onDetach()
        dashboardViewModel.connectionStatusLiveDataInstance!!.removeObserver(connectionStateObserver)
    }

    /**
     * Forwards the permission result only to the page currently shown. If the adapter returns no
     * fragment for that index, nothing more happens.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        homeDashboardPagerAdapter.getFragmentATPosition(
            requireView().findViewById<ViewPager>(R.id.viewpager_home).currentItem
        )?.onRequestPermissionsResult(requestCode,permissions,grantResults)
    }

    /**
     * Reads the status straight from the BLE API, so the icon is right on return to this screen
     * even when the observer has not fired.
     */
    override fun onResume() {
        super.onResume()

        //show last connected device image if connected state
        if (BleApiManager.getInstance(context).bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
            if (activity is ActivityDashboard) {
                requireView().findViewById<ImageView>(R.id.iv_connected_status)
                    .setImageResource((activity as ActivityDashboard).getConnectedDeviceIcon())
            }
        } else {
            if (activity is ActivityDashboard) {
                requireView().findViewById<ImageView>(R.id.iv_connected_status)
                    .setImageResource((activity as ActivityDashboard).getDisconnectedDeviceIcon())
            }
        }
    }


    /**
     * Builds the whole screen in order: default icon, title array, pages, adapter, tab linking,
     * header button logic, starting tab, custom tabs, then the status-icon click handling.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogHelper.d("preplan", "FragmentHomeDashboard onViewCreated: called")

        // Starts with the disconnected icon; onResume, which follows onViewCreated, replaces it
        // with the real state.
        if (activity is ActivityDashboard) {
            if(requireView().findViewById<ImageView>(R.id.iv_connected_status) != null)
                requireView().findViewById<ImageView>(R.id.iv_connected_status)
                    .setImageResource((activity as ActivityDashboard).getDisconnectedDeviceIcon())
        }

        // Tab titles depend on the paired device type
        if (SessionManager.getInstance(requireContext()).getDeviceType()
                .equals(resources.getString(R.string.v2_device)) || SessionManager.getInstance(
                getContext()
            ).getDeviceType().equals(getString(R.string.v7_device))
        ) {
            if (tabTitles.isNotEmpty())
                tabTitles = arrayOf()
            // The v2 and v7 device strings share this one title array.
            tabTitles = resources.getStringArray(R.array.leonardo_home)


        } else if (SessionManager.getInstance(requireContext()).getDeviceType()
                .equals(resources.getString(R.string.j1790_device))
        ) {
            if (tabTitles.isNotEmpty())
                tabTitles = arrayOf()
            tabTitles = resources.getStringArray(R.array.j1790_home)
        } else if (SessionManager.getInstance(requireContext()).getDeviceType()
                .equals(resources.getString(R.string.j1810g_device))
        ) {
            if (tabTitles.isNotEmpty())
                tabTitles = arrayOf()
            tabTitles = resources.getStringArray(R.array.j1810_home)
        } else if (SessionManager.getInstance(requireContext()).getDeviceType()
                .equals(resources.getString(R.string.smart_t))
        ) {
            if (tabTitles.isNotEmpty())
                tabTitles = arrayOf()
            tabTitles = resources.getStringArray(R.array.smart_t_home)
        } else if (SessionManager.getInstance(requireContext()).getDeviceType()
                .equals(resources.getString(R.string.j1963d_device))
        ) {
            if (tabTitles.isNotEmpty())
                tabTitles = arrayOf()
            tabTitles = resources.getStringArray(R.array.j1963_home)
        } else if (SessionManager.getInstance(requireContext()).getDeviceType()
                .equals(resources.getString(R.string.j1963yh_device))
        ) {
            if (tabTitles.isNotEmpty())
                tabTitles = arrayOf()
            tabTitles = resources.getStringArray(R.array.j1963yh_home)
        } else if (SessionManager.getInstance(requireContext()).getDeviceType()
                .equals(resources.getString(R.string.C11G))
        ) {
            if (tabTitles.isNotEmpty())
                tabTitles = arrayOf()
            tabTitles = resources.getStringArray(R.array.c11g_home)
        }

         // The adapter uses childFragmentManager, so the pages are nested inside this fragment and
         // not the activity.
         homeDashboardPagerAdapter = HomeDashboardPagerAdapter(childFragmentManager)
        homeDashboardPagerAdapter.titles = tabTitles
        fragments.clear()
        // Each title is matched by substring, in the order virtual, home, activity, modes,
        // ecosystem, and the first match wins. A title containing both the virtual and home
        // strings becomes the virtual track list. A title matching none adds no page.
        for (i in tabTitles.indices) {

            if (tabTitles[i].contains(resources.getString(R.string.virtual)))
                fragments.add(FragmentVirtualTrackList.newInstance())
            else if (tabTitles[i].contains(resources.getString(R.string.home)))
                fragments.add(FragmentHome.newInstance())
            else if (tabTitles[i].contains(resources.getString(R.string.activity))) {

                //Show activity fragment based on the sport mode support
                //If sport mode is supported from the app, show workout fragment
                if (BleApiManager.getInstance(context).bleApi != null) {
                    if (BleApiManager.getInstance(context).bleApi.deviceSupportedFeatures.isSportModeSupportedFromApp) {
                        fragments.add(FragmentWorkoutDashboard.newInstance())
                    } else {
                        //else show activity fragment
                        val fragmentActivityDashboard = FragmentActivityDashboard()
                        val bundle = Bundle()
                        // For example, jstyle1790 puts band_arm_image under "band_image"; any
                        // other type leaves the fragment with no arguments.
                        when (BleApiManager.getInstance(context).deviceType) {
                            DeviceType.jstyle1790 -> {
                                bundle.putInt(
                                    "band_image",
                                    R.drawable.band_arm_image
                                )
                                fragmentActivityDashboard.arguments = bundle
                            }
                            DeviceType.jstyle1810G -> {
                                bundle.putInt(
                                    "band_image",
                                    R.drawable.band_co19_image
                                )
                                fragmentActivityDashboard.arguments = bundle
                            }
                            else -> {

                            }
                        }
                        fragments.add(fragmentActivityDashboard)
                    }
                }


            } else if (tabTitles[i].contains(resources.getString(R.string.modes))) {
                val fragmentPreparationPlanMainDashboard =
                    FragmentPreparationPlanMainDashboard.newInstance(
                        "",
                        ""
                    )
                fragments.add(fragmentPreparationPlanMainDashboard)
            } else if (tabTitles[i].contains(resources.getString(R.string.ecosystem)))
                fragments.add(FragmentEcoSystem.newInstance())
        }
        homeDashboardPagerAdapter.fragments = fragments
        requireView().findViewById<TabLayout>(R.id.tabLayout_home).tabMode = TabLayout.MODE_FIXED
        requireView().findViewById<ViewPager>(R.id.viewpager_home).adapter =
            homeDashboardPagerAdapter
        // Page 1 is selected first; the tabPos selection further down replaces it.
        requireView().findViewById<ViewPager>(R.id.viewpager_home).setCurrentItem(1)
        // A limit equal to the title count keeps every page alive. With three titles, both
        // neighbours of any page stay loaded, so switching tabs never recreates them.
        requireView().findViewById<ViewPager>(R.id.viewpager_home).offscreenPageLimit =
            tabTitles.size
        // setupWithViewPager fills the tabs from the adapter's titles, which is why setupTabs has
        // to run after this call.
        requireView().findViewById<TabLayout>(R.id.tabLayout_home)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpager_home))
        requireView().findViewById<ViewPager>(R.id.viewpager_home)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // onPageScrolled fires during drags and as a page settles, so the header
                    // button follows the visible page. Titles are compared exactly here, not by
                    // substring. The activity page shows a history button only when sport mode is
                    // supported from the app. The home page loads the language icon but keeps the
                    // button hidden, and every other page hides it.
                    if (tabTitles.get(position).equals(resources.getString(R.string.activity))) {
                        if (BleApiManager.getInstance(context).bleApi != null) {
                            if (BleApiManager.getInstance(context).bleApi.deviceSupportedFeatures.isSportModeSupportedFromApp) {
                                requireView().findViewById<ImageView>(R.id.iv_add_device)
                                    ?.setVisibility(View.VISIBLE)
                                requireView().findViewById<ImageView>(R.id.iv_add_device)
                                    ?.setImageDrawable(resources.getDrawable(R.drawable.ic_history))
                            } else {
                                requireView().findViewById<ImageView>(R.id.iv_add_device)
                                    ?.setVisibility(View.GONE)
                            }
                        } else {
                            requireView().findViewById<ImageView>(R.id.iv_add_device)
                                ?.setVisibility(View.GONE)
                        }
                    }else if(tabTitles.get(position).equals(resources.getString(R.string.home))){
                        requireView().findViewById<ImageView>(R.id.iv_add_device)
                            ?.setVisibility(View.GONE)
                        requireView().findViewById<ImageView>(R.id.iv_add_device)
                            ?.setImageDrawable(resources.getDrawable(R.drawable.language_icon))
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_add_device)
                            ?.setVisibility(View.GONE)
                    }
                }

                override fun onPageSelected(position: Int) {

                }
            })

        //On the home tab open language settings, otherwise open run history
        requireView().findViewById<ImageView>(R.id.iv_add_device).setOnClickListener {
            // The choice is made by the type of the current page, not by its title. A FragmentHome
            // page opens language settings, and any other page opens run history.
            val currentPage = requireView().findViewById<ViewPager>(R.id.viewpager_home).getCurrentItem()
            if (homeDashboardPagerAdapter.getFragmentATPosition(currentPage) is FragmentHome) {
                // While a sync runs, a toast is shown instead of opening language settings.
                if (SyncManager.getInstance().isSyncInProgress()) {
                    Toast.makeText(requireActivity(),resources.getString(R.string.syncing_please_wait),Toast.LENGTH_LONG).show()
                } else {
                    AppNavigator.navigateToLanguageSettings(requireActivity(), AppConstants.EDIT_LANGUAGE.value)
                }
            }else{
                AppNavigator.navigateToRunHistory(requireActivity())
            }
        }

        // Missing arguments or a missing key both fall back to the HOME ordinal. The pager moves
        // there before setupTabs runs, so the starting badge matches the selected page.
        tabPos = arguments?.getInt("tab_pos_child", HomeNavigationElement.HOME.ordinal) ?: HomeNavigationElement.HOME.ordinal
        requireView().findViewById<ViewPager>(R.id.viewpager_home).setCurrentItem(tabPos)

        setupTabs()
        // Normal titles are dark grey and the selected title is white.
        requireView().findViewById<TabLayout>(R.id.tabLayout_home).setTabTextColors(
            resources.getColor(R.color.text_color_dark_grey),
            resources.getColor(R.color.white)
        )

        // Acts on the current connection status. With Bluetooth off, it opens the settings dialog.
        // DISCONNECTED restarts the service. SCANNING and CONNECTING show their dialog and then
        // restart. CONNECTED only shows its dialog. A null adapter or any other status does
        // nothing.
        requireView().findViewById<ImageView>(R.id.iv_connected_status).setOnClickListener {
            val activityDashboard: ActivityDashboard = requireActivity() as ActivityDashboard
            if (activityDashboard.bluetoothAdapter != null) {
                if (activityDashboard.bluetoothAdapter.isEnabled) {
                    if (BleApiManager.getInstance(requireContext()).bleApi.connectionStatus == ConnectionStatus.DISCONNECTED) {
                        BleApiManager.getInstance(requireContext()).bleApi.restartService()
                        return@setOnClickListener
                    } else if (BleApiManager.getInstance(requireContext()).bleApi.connectionStatus == ConnectionStatus.SCANNING) {
                        activityDashboard.showScanningForDeviceDialog()
                        BleApiManager.getInstance(requireContext()).bleApi.restartService()
                        return@setOnClickListener
                    } else if (BleApiManager.getInstance(requireContext()).bleApi.connectionStatus == ConnectionStatus.CONNECTING) {
                        activityDashboard.showDeviceConnectingDialog()
                        BleApiManager.getInstance(requireContext()).bleApi.restartService()
                        return@setOnClickListener
                    } else if (BleApiManager.getInstance(requireContext()).bleApi.connectionStatus == ConnectionStatus.CONNECTED) {
                        activityDashboard.showDeviceConnectedDialog()
                        return@setOnClickListener
                    }
                } else {
                    activityDashboard.showOpenBluetoothSettingsDialog()
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Passes no arguments, so tabPos falls back to the HOME ordinal.
         */
        fun newInstance() = FragmentHomeDashboard()

    }

}
