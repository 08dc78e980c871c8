package com.renvaria.android.healthbuddies.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The pages of the health-buddies introduction, in the order they are added. */
class HealthBuddiesFTUAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val pages = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        pages.add(fragment)
    }

    override fun getItem(position: Int): Fragment = pages[position]

    override fun getCount(): Int = pages.size
}
