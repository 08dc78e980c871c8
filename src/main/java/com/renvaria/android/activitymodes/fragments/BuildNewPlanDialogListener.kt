/*
 * Reacts to the result of a plan progress update: on success, or on an error whose code is 200, it
 * deletes the stored plan on the main thread and lets a FragmentPreparationPlanMainDashboard
 * parent refresh its view.
 */
package com.renvaria.android.activitymodes.fragments

import com.renvaria.android.activitymodes.repository.PreparationPlanRepository
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.preparationplan.requestmodel.PlanProgressUpdateRes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BuildNewPlanDialogListener(val owner: BuildNewPlanDialogHandler) :
    CoveApiListener<PlanProgressUpdateRes, CoveApiErrorModel> {
    override fun onError(error: CoveApiErrorModel?) {
        error?.let {
            // Code 200 is treated as success; a null error or any other code is ignored.
            if (it.code == 200) {
                GlobalScope.launch(Dispatchers.Main) {
                    // The context!! call throws if the fragment has no context when the coroutine
                    // runs.
                    PreparationPlanRepository.getInstance(owner.fragment.context!!).deletePlan()
                    val parent = owner.fragment.parentFragment
                    if (parent is FragmentPreparationPlanMainDashboard)
                        parent.showCurrentDashboardOrFTU()
                }
            }
        }
    }

    override fun onSuccess(response: PlanProgressUpdateRes?) {
        // The response is never read; its arrival alone triggers the cleanup.
        GlobalScope.launch(Dispatchers.Main) {
            PreparationPlanRepository.getInstance(owner.fragment.context!!).deletePlan()
            val parent = owner.fragment.parentFragment
            if (parent is FragmentPreparationPlanMainDashboard)
                parent.showCurrentDashboardOrFTU()
        }
    }
}
