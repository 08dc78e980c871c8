/*
 * First page of the plan introduction. It inflates the page layout shared by all three pages and
 * sets the first title.
 */
package com.renvaria.android.activitymodes.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvaria.android.activitymodes.R

/**
 * Page 1 of the plan introduction.
 */
class FragmentPreprationPlanFTU1 : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must be a TextView; otherwise the cast below throws
        // ClassCastException.
        val view = inflater.inflate(R.layout.fragment_preparation_plan_ftu_page, container, false)
        (view as TextView).setText(R.string.plan_ftu_title_1)
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance() = FragmentPreprationPlanFTU1()
    }
}
