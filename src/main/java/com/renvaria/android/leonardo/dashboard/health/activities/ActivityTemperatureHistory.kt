/*
 * Shows temperature history inside the fitness layout. Order in onCreate matters: the fragment
 * replace targets fragment_container, so it must follow setContentView. The status bar color is
 * applied only on API 21 or higher.
 */
package com.renvaria.android.leonardo.dashboard.health.activities

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentTemperatureHistory
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

class ActivityTemperatureHistory : BaseActivity() {
    /**
     * Assigned only when showTemperatureHistoryFragment runs, which onCreate does once each time
     * the activity is created.
     */
    private lateinit var temperatureHistoryFragment: FragmentTemperatureHistory


    fun showTemperatureHistoryFragment() {
        temperatureHistoryFragment = FragmentTemperatureHistory()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, temperatureHistoryFragment).commitAllowingStateLoss()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitness)

        // statusBarColor exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, com.renvaria.virtualrun.R.color.colorPrimary)
        }

        showTemperatureHistoryFragment()
    }
}
