/*
 * Shows sleep history in the shared fitness layout. onCreate inflates that layout, colors the
 * status bar on API 21 and up, and then calls showSleepHistoryFragment to put a new fragment into
 * fragment_container.
 */
package com.renvaria.android.leonardo.dashboard.health.activities

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentSleepHistory
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

class ActivitySleepHistory : BaseActivity() {
    /**
     * Set only by showSleepHistoryFragment, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sleepHistoryFragment: FragmentSleepHistory


    fun showSleepHistoryFragment() {
        sleepHistoryFragment = FragmentSleepHistory()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, sleepHistoryFragment).commitAllowingStateLoss()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitness)

        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            // The status bar color set on the next line is drawn only when this flag is on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, com.renvaria.virtualrun.R.color.colorPrimary)
        }

        showSleepHistoryFragment()
    }
}
