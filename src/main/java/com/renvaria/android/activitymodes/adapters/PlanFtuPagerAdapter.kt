/*
 * Serves the given fragment list as pager pages, with the count and positions taken straight from
 * the list. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen.
 */
package com.renvaria.android.activitymodes.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of the plan introduction, in the given order.
 */
class PlanFtuPagerAdapter(fragmentManager: FragmentManager, private val fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = fragments.size
    /**
     * position indexes the list directly, so it must lie between 0 and size minus 1.
     */
    override fun getItem(position: Int): Fragment = fragments[position]
}
