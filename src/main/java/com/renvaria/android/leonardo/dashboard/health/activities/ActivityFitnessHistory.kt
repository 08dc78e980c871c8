/*
 * Shows the steps history. onCreate sets the layout, tints the status bar, then puts a new
 * FragmentFitnessHistory into the fragment container.
 */
package com.renvaria.android.leonardo.dashboard.health.activities

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentFitnessHistory
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

/** Hosts the steps history (FragmentFitnessHistory), as the other history screens host theirs. */
class ActivityFitnessHistory : BaseActivity() {
    private lateinit var fitnessHistoryFragment: FragmentFitnessHistory

    fun showFitnessHistoryFragment() {
        // This builds a new fragment on every call, including onCreate after recreation, so it
        // replaces any restored one. commitAllowingStateLoss lets the commit go ahead even after
        // state is saved.
        fitnessHistoryFragment = FragmentFitnessHistory()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fitnessHistoryFragment).commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitness)

        // statusBarColor only takes effect with this flag, and both need API 21 or higher.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, com.renvaria.virtualrun.R.color.colorPrimary)
        }

        showFitnessHistoryFragment()
    }
}
