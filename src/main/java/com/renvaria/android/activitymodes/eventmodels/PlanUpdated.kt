/*
 * Declares no members, so an instance carries no data and only its type identifies it.
 */
package com.renvaria.android.activitymodes.eventmodels

class PlanUpdated
