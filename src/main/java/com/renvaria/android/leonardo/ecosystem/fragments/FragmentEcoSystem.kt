/*
 * Shows two buttons that both start ActivityGymSpaDashBoard, each putting its own place-type
 * string into the PLACE_TYPE extra; that activity hands the type on to the list it hosts.
 */
package com.renvaria.android.leonardo.ecosystem.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.renvaria.android.leonardo.ecosystem.activity.ActivityGymSpaDashBoard
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R

/** The home pager's ecosystem page: opens the nearby gyms or spas list. */
class FragmentEcoSystem : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_eco_system, container, false)
        // Each button id is paired with its place-type string, so a further type needs one more
        // pair and a matching button in the layout.
        for ((id, type) in listOf(R.id.btn_gym to R.string.gym, R.id.btn_spa to R.string.spa)) {
            view.findViewById<Button>(id).setOnClickListener {
                startActivity(Intent(requireContext(), ActivityGymSpaDashBoard::class.java)
                    .putExtra(AppConstants.PLACE_TYPE.value, getString(type)))
            }
        }
        return view
    }

    companion object {
        fun newInstance() = FragmentEcoSystem()
    }
}
