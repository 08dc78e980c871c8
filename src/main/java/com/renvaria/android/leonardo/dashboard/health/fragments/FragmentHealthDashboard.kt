/*
 * Builds a health dashboard with one tab per health metric the connected wearable supports, each
 * tab backed by a child fragment in a ViewPager. onViewCreated reads the supported features and
 * device type from BleApiManager to build an ordered title list. It then maps each title to a
 * child fragment by matching string resources, so a tab's position and its page come from the same
 * order. A tab listener recolours the tab text and indicator for each metric. The first page shown
 * comes from the "tab_pos" argument, and changeTab lets ActivityDashboard switch pages once the
 * view exists.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.android.leonardo.dashboard.HealthNavigationElement
import com.renvaria.android.leonardo.dashboard.health.adapters.HealthHomePagerAdapter
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentHealthDashboardViewModel
import com.renvaria.android.timex.R
import com.google.android.material.tabs.TabLayout

class FragmentHealthDashboard : Fragment() {

    /**
     * Ordered tab labels, rebuilt on each onViewCreated. This order decides both tab order and
     * which child fragment sits at each position. Reading it before onViewCreated throws, since it
     * is lateinit.
     */
    lateinit var tabTitles: MutableList<String>

    /**
     * Child fragments kept in the same order as tabTitles. The list is cleared and refilled in
     * onViewCreated, then handed to the adapter.
     */
    var fragments: ArrayList<Fragment> = ArrayList()

    companion object {
        fun newInstance() = FragmentHealthDashboard ()
    }

    /**
     * Moves the pager to the position ActivityDashboard computes for the element. It uses
     * activity!! and requireView(), so a call before the view exists or after detach throws. If
     * the host is not an ActivityDashboard, nothing happens.
     */
    fun changeTab(healthNavigationElement: HealthNavigationElement) {
        if (activity!! is ActivityDashboard) {
            requireView().findViewById<ViewPager>(R.id.viewpager_health).setCurrentItem((activity!! as ActivityDashboard).getTabPositionBasedOnDevice(healthNavigationElement))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_health_dashboard_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model: FragmentHealthDashboardViewModel = ViewModelProviders.of(this).get(FragmentHealthDashboardViewModel::class.java)
        // Health is added first, so position 0 is always Health. The other tabs follow in a fixed
        // order, each only when the device reports the feature.
        tabTitles = ArrayList()
        tabTitles.add(resources.getString(R.string.health))
        if (BleApiManager.getInstance(context).bleApi.deviceSupportedFeatures.isStepsSupported)
            tabTitles.add(resources.getString(R.string.steps))

        if (BleApiManager.getInstance(context).bleApi.deviceSupportedFeatures.isHeartRateSupported)
            tabTitles.add(resources.getString(R.string.heart_rate))

        if (BleApiManager.getInstance(context).bleApi.deviceSupportedFeatures.isTemparatureHistorySupported)
            tabTitles.add(resources.getString(R.string.temperature))

        // SpO2 is gated by device type rather than by a feature flag: only v7 and jstyle1963YH get
        // the tab.
        if (BleApiManager.getInstance(context).deviceType == DeviceType.v7 || BleApiManager.getInstance(context).deviceType == DeviceType.jstyle1963YH)
            tabTitles.add(resources.getString(R.string.spo2))

        if (BleApiManager.getInstance(context).bleApi.deviceSupportedFeatures.isSleepSupported)
            tabTitles.add(resources.getString(R.string.sleep))

        if (BleApiManager.getInstance(context).bleApi.deviceSupportedFeatures.isBpSupported)
            tabTitles.add(resources.getString(R.string.blood_pressure))


        // The child fragment manager nests the pages inside this fragment instead of the activity.
        val adapter = HealthHomePagerAdapter(childFragmentManager)
        adapter.titles = tabTitles.toTypedArray()
        requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(resources.getColor(R.color.colorPrimary))
        requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
            resources.getColor(R.color.color_717171),
            resources.getColor(R.color.colorPrimary)
        )
        // Colours are chosen by comparing the selected tab's text with string resources. For
        // example, selecting the sleep tab sets selected text and indicator to color_402d83, while
        // unselected text stays color_717171. A tab whose text matches none of the checks keeps
        // whatever colours were set before.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.text!!.equals( resources.getString(R.string.health))) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
                        resources.getColor(R.color.color_717171),
                        resources.getColor(R.color.colorPrimary)
                    )
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(resources.getColor(R.color.colorPrimary))

                }
                if (tab.text!!.equals(resources.getString(R.string.steps))) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
                        resources.getColor(R.color.color_717171),
                        resources.getColor(R.color.color_e02020)
                    )
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(resources.getColor(R.color.color_e02020))

                }
                if (tab.text!!.equals(resources.getString(R.string.sleep))) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
                        resources.getColor(R.color.color_717171),
                        resources.getColor(R.color.color_402d83)
                    )
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(resources.getColor(R.color.color_402d83))
                }
                if (tab.text!!.equals(resources.getString(R.string.heart_rate))) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
                        resources.getColor(R.color.color_717171),
                        resources.getColor(R.color.color_ec448b)
                    )
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(resources.getColor(R.color.color_ec448b))

                }
                if (tab.text!!.equals(resources.getString(R.string.spo2))) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
                        resources.getColor(R.color.color_717171),
                        resources.getColor(R.color.color_47beed)
                    )
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(resources.getColor(R.color.color_47beed))
                }
                if (tab.text!!.equals( resources.getString(R.string.temperature))) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
                        resources.getColor(R.color.color_717171),
                        resources.getColor(R.color.color_e02020)
                    )
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(resources.getColor(R.color.color_e02020))
                }
                if (tab.text!!.equals(resources.getString(R.string.blood_pressure))) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
                        resources.getColor(R.color.color_717171),
                        resources.getColor(R.color.colorPrimary)
                    )
                    requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(resources.getColor(R.color.colorPrimary))
                }
            }

            // Turns the indicator grey when a tab loses selection. onTabSelected paints it again
            // with the accent of the newly chosen tab.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(resources.getColor(R.color.color_717171))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })


        // Instance fields outlive the view, so onViewCreated can run again on the same object.
        // Without the clear, fragments would be appended twice and fall out of step with
        // tabTitles.
        fragments.clear()
        for (i in tabTitles.indices) {
            // Each title is checked with contains against the branches in order, and the first
            // match decides the fragment.
            if (tabTitles[i].contains(resources.getString(R.string.health))) {
                fragments.add(FragmentHealth.newInstance())
            } else if (tabTitles[i].contains(resources.getString(R.string.steps))) {
                fragments.add(FragmentSteps.newInstance())
            } else if (tabTitles[i].contains(resources.getString(R.string.heart_rate))) {
                fragments.add(FragmentHeartRate.newInstance())
            } else if (tabTitles[i].contains(resources.getString(R.string.temperature))) {
                fragments.add(FragmentTemperature.newInstance())
            } else if (tabTitles[i].contains(resources.getString(R.string.spo2))) {
                fragments.add(FragmentSpO2.newInstance())
            } else if (tabTitles[i].contains(resources.getString(R.string.sleep))) {
                fragments.add(FragmentSleep.newInstance())
            }else if (tabTitles[i].contains(resources.getString(R.string.blood_pressure))) {
                fragments.add(FragmentBloodPressure.newInstance())
            }else if (tabTitles[i].contains(resources.getString(R.string.stress))) {
                fragments.add(FragmentStress.newInstance())
            }
            // The adapter holds the list itself. After the last pass it sees one fragment per
            // matched title.
            adapter.fragments = fragments
        }

        // Up to four tabs fit in fixed mode. For example, Health, Steps, Heart rate and Sleep make
        // four, so the tabs are fixed. Adding Blood pressure makes five, so the strip scrolls.
        if (tabTitles.size<=4) {
            requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_FIXED
        } else{
            requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        }
        requireView().findViewById<ViewPager>(R.id.viewpager_health).adapter = adapter
        // Must follow setting the adapter, since the tabs are rebuilt from the adapter's page
        // titles.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(
            requireView().findViewById(
                R.id.viewpager_health
            )
        )
        // "tab_pos" is an index, so its meaning depends on the device. With steps unsupported but
        // heart rate and temperature supported, position 2 is temperature. With steps supported,
        // position 2 is heart rate.
        var tabPosition = 0
        if (arguments != null) {
            tabPosition = requireArguments().getInt("tab_pos")
        }
        requireView().findViewById<ViewPager>(R.id.viewpager_health).setCurrentItem(tabPosition)
    }

    /**
     * Only calls super. The fragments list survives until the next onViewCreated clears it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
