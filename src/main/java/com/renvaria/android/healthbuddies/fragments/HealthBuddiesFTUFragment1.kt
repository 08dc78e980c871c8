package com.renvaria.android.healthbuddies.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renvaria.android.healthbuddies.R

/** Second page of the health-buddies introduction: what a buddy sees and how to invite one. */
class HealthBuddiesFTUFragment1 : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_health_buddies_ftu_2, container, false)
}
