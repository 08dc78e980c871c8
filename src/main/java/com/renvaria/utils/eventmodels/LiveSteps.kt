package com.renvaria.utils.eventmodels

/**
 * Live step count streamed from the band: steps, calories (kcal) and distance (metres).
 */
class LiveSteps(val steps: Int, val calories: Float, val distance: Int)
