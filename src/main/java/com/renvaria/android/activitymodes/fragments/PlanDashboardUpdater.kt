/*
 * Fills the current-plan dashboard card in one suspending pass. It sets the plan title, then
 * either the running plan's progress and day number with a details click, or a fixed ring value
 * and the plan length with an ended-plan click. Last come completed-over-total activities and
 * distance, in km or miles. Each value comes from the view model through the small suspend
 * helpers. The click listeners get this updater and reach the fragment through its dashboard
 * field.
 */
package com.renvaria.android.activitymodes.fragments

import android.widget.TextView

import androidx.cardview.widget.CardView

import com.renvaria.android.activitymodes.R
import com.renvaria.android.activitymodes.database.entities.EntityPreparationPlan
import com.renvaria.android.activitymodes.utils.WorkoutUtils
import com.renvaria.android.theme.CircularProgressBar
import com.renvaria.covepreferences.UserDataManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the dashboard so click listeners can reach it.
 * Fills the current-plan card: data is read on Dispatchers.IO, and views are set on the dispatcher
 * that calls update().
 */
class PlanDashboardUpdater(
    val dashboard: FragmentCurrentPlanDashboard,
    private val isPlanEnded: Boolean
) {

    /**
     * Call this from the main thread, because views are set between the IO reads on whatever
     * dispatcher calls this method.
     */
    suspend fun update() {
        // The plan is read first; if that read throws, no view has been changed yet.
        val plan: EntityPreparationPlan =
            withContext(Dispatchers.IO) { currentPlan(dashboard) }

            // Views are looked up on each access, so a destroyed view simply yields null
            dashboard.view?.findViewById<TextView>(R.id.tv_plan_duration)?.text = plan.fulltitle

            // isPlanEnded is fixed at construction, so a plan that ends while this updater is kept
            // still shows the running layout until a new updater is built.
            if (!isPlanEnded) {

                // Progress is queried only when the bar exists, so a missing view also skips the
                // read.
                dashboard.view?.findViewById<CircularProgressBar>(R.id.cpb_days)?.let { bar ->
                    val progressValue: Int =
                        withContext(Dispatchers.IO) { dayProgress(dashboard) }
                    // setProgressValue takes a Float, so an Int progress of 45 becomes 45.0f.
                    bar.setProgressValue(progressValue.toFloat())
                }
                dashboard.view?.findViewById<TextView>(R.id.value_day_progress)?.let { tv ->
                    val dayNumberInPlan: String = withContext(Dispatchers.IO) {
                        dayNumber(dashboard)
                    }
                    tv.text = dayNumberInPlan
                }
                // The listener receives this updater rather than the fragment and reads dashboard
                // from it when clicked.
                dashboard.view?.findViewById<CardView>(R.id.cv_current_activity)?.setOnClickListener(
                    OpenPlanDetailsClickListener(this@PlanDashboardUpdater)
                )
            } else {
                // For an ended plan, the bar is set to a fixed 100f and no progress is read.
                dashboard.view?.findViewById<CircularProgressBar>(R.id.cpb_days)
                    ?.let { bar -> bar.setProgressValue(100f) }
                // Where a running plan shows its current day, an ended plan shows its length in
                // days.
                dashboard.view?.findViewById<TextView>(R.id.value_day_progress)?.let { tv ->
                    val planDurationInDays = withContext(Dispatchers.IO) {
                        planDurationInDays(dashboard)
                    }
                    tv.text = planDurationInDays
                }
                dashboard.view?.findViewById<CardView>(R.id.cv_current_activity)
                    ?.setOnClickListener(PlanCompletedClickListener(this@PlanDashboardUpdater))
            }

            // In both pairs, first is an activity count and second is a distance. Each distance is
            // truncated with toInt before conversion, so 1234.9 becomes 1234.
            val totalActivitiesAndDistance: Pair<Int, Float> =
                withContext(Dispatchers.IO) { dashboard.viewModelCurrentPlanDashboard.getTotalActivitiesAndDistance() }

            val allCompletedActivitiesAndDistance: Pair<Int, Float> =
                withContext(Dispatchers.IO) {
                    activitiesCompletedCount(dashboard)
                }

            // Completed over total: 3 completed activities out of 12 gives "3/12".
            dashboard.view?.findViewById<TextView>(R.id.tv_total_activities_val)?.text =
                allCompletedActivitiesAndDistance.first.toString() + "/" + totalActivitiesAndDistance.first


            // Distance is set only while the fragment has an activity, because the unit preference
            // is read through it. Otherwise the distance text keeps its previous value.
            dashboard.activity?.let {
                // Both branches build "completed/total unit", with a space before the unit string.
                if (UserDataManager.getInstance(it).isDistanceUnitInMile) {
                    // Completed distance goes through convertCmToKm and the total through
                    // convertMetersToKmFloat before both become miles.
                    dashboard.view?.findViewById<TextView>(R.id.tv_distance_val)?.text =
                        StringBuilder().append(
                            WorkoutUtils.convertKMToMiles(
                                WorkoutUtils.convertCmToKm(
                                    allCompletedActivitiesAndDistance.second.toInt()
                                ).toDouble()
                            )
                        ).append("/").append(
                            WorkoutUtils.convertKMToMiles(
                                WorkoutUtils.convertMetersToKmFloat(
                                    totalActivitiesAndDistance.second.toInt()
                                ).toDouble()
                            )
                        ).append(" ").append(dashboard.getString(R.string.mil)).toString()

                } else {
                    // This kilometre branch uses the same layout as the mile branch, without the
                    // convertKMToMiles step.
                    dashboard.view?.findViewById<TextView>(R.id.tv_distance_val)?.text =
                        StringBuilder().append(
                            WorkoutUtils.convertCmToKm(
                                allCompletedActivitiesAndDistance.second.toInt()
                            )
                        ).append("/").append(
                            WorkoutUtils.convertMetersToKmFloat(
                                totalActivitiesAndDistance.second.toInt()
                            )
                        ).append(
                            " "
                        ).append(dashboard.getString(R.string.km)).toString()
                }
            }
    }
}
