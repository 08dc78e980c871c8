/*
 * Wraps a nullable, reassignable EntityPreparationDay, and serializing it needs that object to be
 * serializable or null.
 */
package com.renvaria.android.activitymodes.eventmodels

import com.renvaria.android.activitymodes.database.entities.EntityPreparationDay
import java.io.Serializable

class ShowRunSession(var entityPreparationDay: EntityPreparationDay?) :
    Serializable
