/*
 * An empty class whose instances carry no data, so only the type itself matters.
 */
package com.renvaria.android.activitymodes.eventmodels

class PlanDeleted
