/*
 * Shows either a two-page first-time introduction or, once a stored preference marks it finished,
 * the management fragment in the container. onCreate reads that preference to choose the path. On
 * the introduction path, page changes reported by the listener set the dot alphas and the button
 * label. The button label then decides whether a tap advances the pager or finishes the
 * introduction.
 */
package com.renvaria.android.healthbuddies.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.renvaria.android.healthbuddies.R
import com.renvaria.android.healthbuddies.adapters.HealthBuddiesFTUAdapter
import com.renvaria.android.healthbuddies.fragments.HealthBuddiesFTUFragment1
import com.renvaria.android.healthbuddies.fragments.ManageHealthBuddiesFragment
import com.renvaria.android.healthbuddies.listener.HealthBuddiesFtuListener
import com.renvaria.android.healthbuddies.utils.HealthBuddiesPreferenceManager
import com.renvaria.android.leonardo.dashboard.remotemonitoring.HealthBuddiesFTUFragment
import com.renvaria.android.theme.BaseActivity
import com.renvaria.utils.LanguageHelper
import kotlinx.android.synthetic.main.activity_manage_health_buddies.*

class ManageHealthBuddiesActivity : BaseActivity() {

    // Set only in setupViewPager, so it stays uninitialized when the introduction was already
    // completed.
    lateinit var mPagerAdapter: HealthBuddiesFTUAdapter


    // Positions other than 0 and 1 leave the dots and label unchanged.
    fun onPageSelected(position: Int) {
        when (position) {
            0 -> {

                imageViewDot1.alpha = 1f
                imageViewDot2.alpha = 0.5f
                btnAction.text = getString(R.string.next)

            }
            1 -> {
                imageViewDot1.alpha = 0.5f
                imageViewDot2.alpha = 1f
                btnAction.text = getString(R.string.done)

            }
        }

    }

    // The context returned by LanguageHelper becomes the base, so getString calls below resolve
    // through it.
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageHelper.onAttach(newBase))
    }


    fun setupViewPager() {
        mPagerAdapter = HealthBuddiesFTUAdapter(supportFragmentManager)
        addFragments()
        viewPagerFtu.adapter = mPagerAdapter
        viewPagerFtu.addOnPageChangeListener(HealthBuddiesFtuListener(::onPageSelected))
        btnAction.setOnClickListener {
            // The label doubles as page state: "next" means the first page is showing and "done"
            // means the second.
            if(btnAction.text == getString(R.string.next)) {
                // Only two pages exist, so this lands on the last page.
                viewPagerFtu.currentItem = 2
            } else if(btnAction.text == getString(R.string.done)){
                // Stored before swapping fragments, so the next onCreate skips the pager.
                HealthBuddiesPreferenceManager.setHealthBuddiesFTUCompleted(
                    this@ManageHealthBuddiesActivity,
                    true
                )
                showManageFragment()
            }
        }
    }

    fun showManageFragment(){
        val fragment = ManageHealthBuddiesFragment()
        // No back stack entry is added, so Back does not return to the introduction.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_health_buddies)
        if(HealthBuddiesPreferenceManager.isHealthBuddiesFTUCompleted(this)){
            showManageFragment()
        } else {
            setupViewPager()
        }
    }

    // Needs mPagerAdapter created first, and the add order fixes positions 0 and 1 that
    // onPageSelected expects.
    fun addFragments() {
        mPagerAdapter.addFragment(HealthBuddiesFTUFragment())
        mPagerAdapter.addFragment(HealthBuddiesFTUFragment1())
    }


}
