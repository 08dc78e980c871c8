/*
 * Shows blood pressure history in the same fitness layout. onCreate sets the content, colors the
 * status bar on API 21 and up, and then commits a new blood pressure fragment into
 * fragment_container.
 */
package com.renvaria.android.leonardo.dashboard.health.activities

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentBloodPressureHistory
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

class ActivtyBloodPressureHistory : BaseActivity() {
    private lateinit var bloodPressureHistoryFragment: FragmentBloodPressureHistory


    fun showBloodPressureHistoryFragment() {
        bloodPressureHistoryFragment = FragmentBloodPressureHistory()
        val transaction = supportFragmentManager.beginTransaction()
        // Replace removes any fragment already in the container, so a recreated activity swaps its
        // restored fragment for this new one.
        transaction.replace(R.id.fragment_container, bloodPressureHistoryFragment).commitAllowingStateLoss()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitness)

        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            // Without this flag the window ignores statusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, com.renvaria.virtualrun.R.color.colorPrimary)
        }

        showBloodPressureHistoryFragment()

    }
}
