/*
 * Inflates the virtual run layout and, once the activity exists, gets its view model from a
 * factory built with the context. The view model is scoped to this fragment, so it outlives
 * configuration changes while the fragment remains.
 */
package com.renvaria.android.leonardo.dashboard.home.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.renvaria.android.leonardo.dashboard.home.viewmodel.FragmentVirtualRunViewModel
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.timex.R

class FragmentVirtualRun : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_virtual_run_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The context is forced non-null, and onActivityCreated runs only after the fragment is
        // attached.
        val viewModel =
            ViewModelProviders.of(this, ViewModelFactory(context!!))
                .get(FragmentVirtualRunViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): FragmentVirtualRun {
            return FragmentVirtualRun()
        }
    }

}
