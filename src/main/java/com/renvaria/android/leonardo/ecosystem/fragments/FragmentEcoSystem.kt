package com.renvaria.android.leonardo.ecosystem.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renvaria.android.timex.R

/**
 * The home pager's ecosystem page (a title containing "Ecosystem"). Its partner screens (nearby
 * gyms and spas) are not in the build, so the page says that nothing is available.
 */
class FragmentEcoSystem : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_eco_system, container, false)

    companion object {
        fun newInstance() = FragmentEcoSystem()
    }
}
