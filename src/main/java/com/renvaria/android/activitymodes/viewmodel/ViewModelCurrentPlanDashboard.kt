package com.renvaria.android.activitymodes.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renvaria.android.activitymodes.database.entities.EntityPreparationDay
import com.renvaria.android.activitymodes.database.entities.EntityPreparationPlan
import com.renvaria.android.activitymodes.repository.PreparationPlanRepository
import com.renvaria.android.activitymodes.repository.WorkoutSessionRepository
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.android.activitymodes.utils.WorkoutConstants
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The stored plan as the current-plan card shows it: plan days are "yyyy-MM-dd", targets in metres,
 * done distance in centimetres (workout sessions).
 */
class ViewModelCurrentPlanDashboard(application: Application) : AndroidViewModel(application) {

    private val plans = PreparationPlanRepository.getInstance(application)
    private val sessions = WorkoutSessionRepository.getInstance(application)

    /** Today as plan days are dated. */
    private val today: String = SimpleDateFormat(WorkoutConstants.DEFAULT_DATE_FORMAT, Locale.ENGLISH).format(Date())

    suspend fun getCurrentPlan(): EntityPreparationPlan = plans.getCurrentPlan() ?: EntityPreparationPlan()

    private suspend fun days(): List<EntityPreparationDay> = plans.getPlanDays(getCurrentPlan().planId)

    suspend fun isPlanEnded(): Boolean {
        val days = days()
        return days.isEmpty() || days.last().date < today
    }

    suspend fun getPlanDurationInDays(): Number = days().size

    /** Number of today's day in the plan (the last day once the plan has ended). */
    suspend fun getDayNumber(): Number {
        val days = days()
        return days.indexOfLast { it.date <= today } + 1
    }

    /** Percent of the plan's days passed, today included. */
    suspend fun getDayProgress(): Int {
        val duration = getPlanDurationInDays().toInt()
        return if (duration == 0) 0 else getDayNumber().toInt() * 100 / duration
    }

    /** Plan activities with a target, and the sum of the days' targets in metres. */
    suspend fun getTotalActivitiesAndDistance(): Pair<Int, Float> {
        val days = days()
        val count = days.sumOf { day -> day.activities.count { (it.target?.toIntOrNull() ?: 0) > 0 } }
        return Pair(count, days.sumOf { it.getTarget() }.toFloat())
    }

    /** Walks and runs done on plan days up to today, and their distance in centimetres. */
    suspend fun getActivitiesCompletedCount(): Pair<Int, Float> {
        val days = days()
        if (days.isEmpty()) return Pair(0, 0f)
        val first = days.first().date
        val done = sessions.getAllSessions().filter {
            val date = it.session_date ?: return@filter false
            date >= first && date <= today &&
                (ActivityMode.RUN.toString().equals(it.activity_type, true) ||
                    ActivityMode.WALK.toString().equals(it.activity_type, true))
        }
        return Pair(done.size, done.sumOf { it.total_distance }.toFloat())
    }

    /** Today's plan day; a day without activities when the plan has none today. */
    suspend fun getCurrentDayPlanData(): EntityPreparationDay =
        days().firstOrNull { it.date == today } ?: EntityPreparationDay().apply {
            date = today
            plan_id = getCurrentPlan().planId
            activities = emptyList()
        }
}
