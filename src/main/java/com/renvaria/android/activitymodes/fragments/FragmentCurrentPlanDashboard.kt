/*
 * Shows the current preparation plan. onViewCreated wires today's card and calls refresh, which
 * runs in the fragment's lifecycle scope. There PlanDashboardUpdater fills the plan card, given
 * the view model's ended flag, and then today's target or the rest-day text is written. A result
 * that comes back with REQUEST_CODE_PLAN_DETAILS runs refresh again.
 */
package com.renvaria.android.activitymodes.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.renvaria.android.activitymodes.R
import com.renvaria.android.activitymodes.viewmodel.ViewModelCurrentPlanDashboard
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage
import kotlinx.coroutines.launch

/**
 * The current plan: the plan card (filled by PlanDashboardUpdater) and today's card.
 */
class FragmentCurrentPlanDashboard : BaseFragment(), BuildNewPlanDialogHandler {

    /**
     * onActivityResult refreshes only for a result carrying this code.
     */
    val REQUEST_CODE_PLAN_DETAILS = 1201

    /**
     * Lazy, so requireActivity runs on first use, after attachment; earlier use throws. The
     * ViewModel is scoped to this fragment.
     */
    val viewModelCurrentPlanDashboard: ViewModelCurrentPlanDashboard by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(requireActivity().application))
            .get(ViewModelCurrentPlanDashboard::class.java)
    }

    override val fragment: Fragment
        get() = this

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_current_plan_dashboard, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener receives this fragment so it can call back into it.
        view.findViewById<CardView>(R.id.cv_today).setOnClickListener(CurrentDayClickListener(this))
        refresh()
    }

    fun refresh() {
        // The coroutine is cancelled when the fragment is destroyed. The view can already be gone
        // before then, hence the safe calls on view below.
        lifecycleScope.launch {
            PlanDashboardUpdater(this@FragmentCurrentPlanDashboard, viewModelCurrentPlanDashboard.isPlanEnded()).update()
            // A target above 0 is shown through the format string, for example 5 becomes
            // today_target_format(5). A target of 0 or less shows the rest-day text.
            val target = viewModelCurrentPlanDashboard.getCurrentDayPlanData().getTarget()
            view?.findViewById<TextView>(R.id.tv_today_target)?.text =
                if (target > 0) getString(R.string.today_target_format, target) else getString(R.string.rest_day)
        }
    }

    /** Today has nothing to run: says so. */
    fun handleDayWithoutTarget() {
        showTitleMessageDialog(getString(R.string.rest_day), getString(R.string.rest_day_message))
    }

    fun showTitleMessageDialog(title: String, message: String) {
        val dialog = BottomSheetDialogOneButtonTitleMessage(requireContext(), title, message)
        // The button listener receives the dialog it belongs to.
        dialog.setPositiveButton(getString(R.string.ok), DismissTitleMessageDialogListener(dialog))
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code cause no refresh.
        if (requestCode == REQUEST_CODE_PLAN_DETAILS) refresh()
    }
}
