/*
 * Turns the server's current-plan response into the local rows. build creates the plan entity
 * first, then one day entity per server day, with each day's activities merged through Formator. A
 * response without data gives a plan with empty id and title, null dates and no days.
 */
package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.EntityPreparationActivity
import com.renvaria.android.activitymodes.database.entities.EntityPreparationDay
import com.renvaria.android.activitymodes.database.entities.EntityPreparationPlan
import com.renvaria.coveaccess.model.server.SCurrentPreparationPlanRes

/**
 * The server's current plan as the rows stored locally: the plan and its days, each day's activities
 * merged onto Walk / Light Run / Run.
 */
class PreparationPlanBuilder(private val response: SCurrentPreparationPlanRes) {

    fun build(): PlanDataHolder {
        val data = response.data
        val plan = EntityPreparationPlan().apply {
            // With no data the id is "", and every day below then carries "" as its plan_id.
            planId = data?.planId ?: ""
            fulltitle = data?.title ?: ""
            start_date = data?.startDate
            end_date = data?.endDate
        }
        // A missing day list becomes empty, so no days are built.
        val days = data?.days.orEmpty().map { day ->
            EntityPreparationDay().apply {
                date = day.date
                // Reads the planId set above, so the plan must be built before the days.
                plan_id = plan.planId
                day_number = day.dayNumber
                week_number = day.weekNumber
                scheduleId = day.scheduleId
                name = day.name
                // Activities are copied in server order, then merged. A missing list passes an
                // empty list to the merge.
                activities = Formator.mergePreparationActivities(ArrayList(day.activities.orEmpty().map {
                    EntityPreparationActivity().apply {
                        activityCode = it.activityCode
                        title = it.title
                        activityBaseUnit = it.activityBaseUnit
                        target = it.target
                    }
                }))
            }
        }
        // The plan and its days travel together so savePlan can store both.
        return PlanDataHolder(plan, days)
    }
}
