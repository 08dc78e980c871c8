package com.renvaria.android.leonardo.ecosystem.activity

import android.os.Bundle
import com.renvaria.android.leonardo.ecosystem.fragments.FragmentGymSpaList
import com.renvaria.android.leonardo.ecosystem.listener.BackPressListener
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R

/**
 * Hosts the nearby gyms/spas list for the place type in the intent extra AppConstants.PLACE_TYPE
 * (gym when none is given).
 */
class ActivityGymSpaDashBoard : BaseActivity(), BackPressListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gym_spa_dashboard)
        if (savedInstanceState == null) {
            val fragment = FragmentGymSpaList.newInstance()
            fragment.arguments = Bundle().apply {
                putString(
                    AppConstants.PLACE_TYPE.value,
                    intent.getStringExtra(AppConstants.PLACE_TYPE.value) ?: getString(R.string.gym)
                )
            }
            supportFragmentManager.beginTransaction().replace(R.id.gym_spa_container, fragment).commit()
        }
    }

    override fun onBackPress() {
        finish()
    }

    /** The list asks for location through this activity, so the answer is handed on to it. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        supportFragmentManager.fragments.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }
}
