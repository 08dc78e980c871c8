package com.renvaria.android.activitymodes.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView

/**
 * The "activity" tab for bands whose sport modes are started on the band: the band's picture
 * (argument "band_image") and the workout history synced from it.
 */
class FragmentActivityDashboard : FragmentWorkoutDashboard() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(com.renvaria.android.activitymodes.R.id.btn_start_run).visibility = View.GONE
        val image = arguments?.getInt("band_image") ?: 0
        if (image != 0) view.findViewById<ImageView>(com.renvaria.android.activitymodes.R.id.iv_band).apply {
            setImageResource(image)
            visibility = View.VISIBLE
        }
    }
}
