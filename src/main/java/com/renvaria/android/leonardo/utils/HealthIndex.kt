package com.renvaria.android.leonardo.utils

/*
 * Stress and fatigue from a live measurement: heart rates (bpm) and RR intervals (ms) taken
 * side by side. Each returns (index, level) with level 1 (low) … 5 (high).
 */

/** Baevsky stress index SI = AMo / (2 · Mo · MxDMn) of the RR intervals (50 ms bins). */
fun getStressValue(hr: List<Int>, rr: List<Int>): Pair<Number, Int> {
    val intervals = rr.filter { it > 0 }
    if (intervals.size < 2 || hr.isEmpty()) return Pair(0, 1)
    val bins = intervals.groupingBy { it / 50 }.eachCount()
    val modeBin = bins.maxByOrNull { it.value }!!
    val mo = (modeBin.key * 50 + 25) / 1000.0
    val amo = modeBin.value * 100.0 / intervals.size
    val range = (intervals.maxOrNull()!! - intervals.minOrNull()!!).coerceAtLeast(50) / 1000.0
    val index = amo / (2 * mo * range)
    val level = when {
        index < 50 -> 1
        index < 150 -> 2
        index < 300 -> 3
        index < 500 -> 4
        else -> 5
    }
    return Pair(index, level)
}

/**
 * Fatigue 0…100: RMSSD of the RR intervals against the age's usual RMSSD (low variability is
 * tiredness), raised when the mean heart rate is a large share of the age's maximum (220 - age).
 * An unknown age (0) counts as 30.
 */
fun getFatigueValue(hr: List<Int>, rr: List<Int>, age: Int): Pair<Number, Int> {
    val intervals = rr.filter { it > 0 }
    val rates = hr.filter { it > 0 }
    if (intervals.size < 2 || rates.isEmpty()) return Pair(0, 1)
    val years = if (age in 1..120) age else 30
    val rmssd = Math.sqrt(
        (1 until intervals.size).map { Math.pow((intervals[it] - intervals[it - 1]).toDouble(), 2.0) }.average()
    )
    val usualRmssd = (65.0 - 0.6 * years).coerceAtLeast(15.0)
    val variabilityPart = (1.0 - rmssd / usualRmssd).coerceIn(0.0, 1.0) * 70
    val loadPart = ((rates.average() / (220 - years)) - 0.35).coerceIn(0.0, 0.5) / 0.5 * 30
    val fatigue = variabilityPart + loadPart
    val level = when {
        fatigue < 20 -> 1
        fatigue < 40 -> 2
        fatigue < 60 -> 3
        fatigue < 80 -> 4
        else -> 5
    }
    return Pair(fatigue, level)
}
