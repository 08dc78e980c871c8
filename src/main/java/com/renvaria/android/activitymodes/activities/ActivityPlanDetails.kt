/*
 * Lists the stored plan's days. In a lifecycle coroutine it takes the current plan from
 * PreparationPlanRepository, uses its full title as the screen title, formats each day through the
 * plan_day_row string and shows the rows in a plain ListView.
 */
package com.renvaria.android.activitymodes.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import com.renvaria.android.activitymodes.R
import com.renvaria.android.activitymodes.repository.PreparationPlanRepository
import com.renvaria.android.theme.BaseActivity
import kotlinx.coroutines.launch

/**
 * The current plan day by day: date, name and target in metres.
 */
class ActivityPlanDetails : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_details)
        lifecycleScope.launch {
            val repository = PreparationPlanRepository.getInstance(this@ActivityPlanDetails)
            // With no stored plan the list stays empty and the title unchanged.
            val plan = repository.getCurrentPlan() ?: return@launch
            title = plan.fulltitle
            val rows = repository.getPlanDays(plan.planId).map {
                // A day without a name fills its slot with empty text.
                getString(R.string.plan_day_row, it.day_number, it.date, it.name ?: "", it.getTarget())
            }
            findViewById<ListView>(R.id.lv_plan_days).adapter =
                ArrayAdapter(this@ActivityPlanDetails, android.R.layout.simple_list_item_1, rows)
        }
        // Runs at once, before the coroutine has loaded anything, so the caller gets RESULT_OK
        // whether or not a plan was found.
        setResult(RESULT_OK)
    }
}
