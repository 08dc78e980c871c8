/*
 * Adapts a ViewPager page-change listener to a single callback: each newly selected page position
 * is passed to closure, and scroll events are ignored.
 */
package com.renvaria.android.healthbuddies.listener

import androidx.viewpager.widget.ViewPager

class HealthBuddiesFtuListener(val closure: (position: Int) -> Unit) :
    ViewPager.OnPageChangeListener {


    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {
        closure(position)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }


}
