package com.renvaria.android.activitymodes.repository

import com.renvaria.android.activitymodes.database.entities.EntityPreparationDay
import com.renvaria.android.activitymodes.database.entities.EntityPreparationPlan

/**
 * A preparation plan as stored: the plan row and its days.
 */
class PlanDataHolder(val plan: EntityPreparationPlan, val days: List<EntityPreparationDay>)
