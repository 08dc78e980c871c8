/*
 * Empty open base class that the per-activity sample entities extend.
 */
package com.renvaria.android.activitymodes.database.entities

open class Sample
