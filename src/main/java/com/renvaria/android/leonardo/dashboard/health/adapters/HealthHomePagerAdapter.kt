/*
 * Serves pager pages and titles from two lists that must be assigned before the pager first asks
 * for its count.
 */
package com.renvaria.android.leonardo.dashboard.health.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HealthHomePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    lateinit var fragments: List<Fragment>
    lateinit var titles: Array<String>

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * Positions beyond the title array reuse titles[0], and an empty array throws.
     */
    override fun getPageTitle(position: Int): CharSequence? =
        if (position < titles.size) titles[position] else titles[0]

}
