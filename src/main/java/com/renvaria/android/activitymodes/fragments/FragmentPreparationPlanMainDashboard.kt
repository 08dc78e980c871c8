/*
 * The plan tab's container picks its child screen in two passes. The first pass uses the locally
 * stored plan, so the screen shows without waiting for the network. If the server then returns a
 * plan and it is stored, the choice is made again from the new store. A stored plan shows
 * FragmentCurrentPlanDashboard; no plan shows the introduction screens.
 */
package com.renvaria.android.activitymodes.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.renvaria.android.activitymodes.R
import com.renvaria.android.activitymodes.repository.PreparationPlanRepository
import com.renvaria.android.theme.BaseFragment
import kotlinx.coroutines.launch

/**
 * The "modes" tab: the current-plan dashboard when a plan is stored, otherwise the plan introduction.
 */
class FragmentPreparationPlanMainDashboard : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_preparation_plan_main_dashboard, container, false)

    override fun onResume() {
        super.onResume()
        // Running on every resume means each return to the tab re-checks both the store and the
        // server.
        showCurrentDashboardOrFTU()
    }

    fun showCurrentDashboardOrFTU() {
        // A detached fragment has no context, and then nothing happens.
        val context = context ?: return
        lifecycleScope.launch {
            val repository = PreparationPlanRepository.getInstance(context)
            showStoredPlanOrFTU(repository)
            // The user's current plan from the server replaces the stored one.
            if (repository.fetchCurrentPlan()) showStoredPlanOrFTU(repository)
        }
    }

    private suspend fun showStoredPlanOrFTU(repository: PreparationPlanRepository) {
        val plan = repository.getCurrentPlan()
        // The fragment may have been detached during the suspending read, and using
        // childFragmentManager then would throw.
        if (!isAdded) return
        val child = if (plan != null) FragmentCurrentPlanDashboard()
        else FragmentPreparationPlanFTUScreens.newInstance("", "")
        // replace drops the previous child, so the two passes never stack screens.
        // commitAllowingStateLoss lets a commit go through after the state has been saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.plan_dashboard_container, child)
            .commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FragmentPreparationPlanMainDashboard().apply {
                // The two strings are stored under the keys "param1" and "param2".
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
