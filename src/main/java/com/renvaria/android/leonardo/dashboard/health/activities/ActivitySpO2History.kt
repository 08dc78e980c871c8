/*
 * Shows SpO2 history. onCreate sets the fitness layout, tints the status bar where the API allows,
 * and calls showSpO2HistoryFragment last, because that method targets fragment_container and needs
 * the layout to be set first.
 */
package com.renvaria.android.leonardo.dashboard.health.activities

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.renvaria.android.leonardo.dashboard.health.fragments.FragmentSpO2History
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

class ActivitySpO2History : BaseActivity() {
    lateinit var spO2History: FragmentSpO2History


    /**
     * Each call builds a new fragment, replaces whatever the container held, and overwrites the
     * field.
     */
    fun showSpO2HistoryFragment() {
        spO2History = FragmentSpO2History()
        val transaction = supportFragmentManager.beginTransaction()
        // commitAllowingStateLoss does not throw if state was already saved, but the change may
        // then be lost on restore.
        transaction.replace(R.id.fragment_container, spO2History).commitAllowingStateLoss()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitness)

        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, com.renvaria.virtualrun.R.color.colorPrimary)
        }

        showSpO2HistoryFragment()
    }
}
