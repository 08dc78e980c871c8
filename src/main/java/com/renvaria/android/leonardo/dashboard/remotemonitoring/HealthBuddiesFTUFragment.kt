package com.renvaria.android.leonardo.dashboard.remotemonitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renvaria.android.timex.R

/** First page of the health-buddies introduction: what remote monitoring by buddies is. */
class HealthBuddiesFTUFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_health_buddies_ftu_1, container, false)
}
