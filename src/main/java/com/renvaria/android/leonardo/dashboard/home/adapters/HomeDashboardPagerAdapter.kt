package com.renvaria.android.leonardo.dashboard.home.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages of the home tab: fragments[i] under titles[i]. */
class HomeDashboardPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    var titles: Array<String> = arrayOf()
    var fragments: ArrayList<Fragment> = ArrayList()

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

    /** The page's fragment, or null outside the pages. */
    fun getFragmentATPosition(position: Int): Fragment? = fragments.getOrNull(position)
}
