/*
 * Shows today's heart rate for the paired band each time the fragment resumes. readingsOf expands
 * today's hourly records into single timed readings. showDay shows the stored day record when
 * there are no such readings and its average is above zero. Otherwise it shows the latest reading
 * with the lowest and highest of all readings, or an empty state.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.timex.R
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.repository.heartrate.HeartRateRepository
import java.util.Calendar

/**
 * Heart-rate day view: today's readings of the paired band from its hourly records, the latest
 * one with its time, and the day's lowest and highest; without hourly records, the day's record.
 */
class FragmentHeartRate : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_heart_rate, container, false)

    override fun onResume() {
        super.onResume()
        showDay(Calendar.getInstance())
    }

    /** The day's readings (bpm above zero) in time order, each with its time in epoch ms. */
    private fun readingsOf(day: Calendar): List<Pair<Int, Long>> {
        // A missing band API or MAC gives no readings. showDay then reads no daily record either
        // and falls to the empty state.
        val mac = BleApiManager.getInstance(requireContext()).bleApi?.macAddress ?: return emptyList()
        val date = PayUtils.getDateFormatValue(day)
        val readings = ArrayList<Pair<Int, Long>>()
        for (hour in HeartRateRepository.getInstance(requireContext())
            .getHourlyHeartRateDataFrom("$date 00:00:00", mac)) {
            val slots = hour.codedValues ?: continue
            // Records are fetched from midnight onward, so later dates can come back. Only records
            // dated exactly this day with at least one slot are kept.
            if (hour.date != date || slots.isEmpty()) continue
            // The hour is taken from the first two characters of startTime, so a start of "14:00"
            // anchors the slots at 14:00:00.000 on the given day.
            val start = (day.clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, hour.startTime.substring(0, 2).toInt())
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            // Slots split the hour evenly. With 12 slots, slot 3 lands 3 × 3,600,000 / 12 =
            // 900,000 ms after the start, i.e. 14:15. Multiplying before dividing keeps whole
            // milliseconds. Null and zero slots are skipped.
            slots.forEachIndexed { i, value ->
                if (value != null && value > 0) readings.add(Pair(value, start + i * 60_000L * 60 / slots.size))
            }
        }
        return readings
    }

    private fun showDay(day: Calendar) {
        // Returns when the view is gone, since every step below writes into it.
        val view = view ?: return
        val readings = readingsOf(day)
        view.findViewById<TextView>(R.id.tv_date).text =
            PayUtils.getTodayYesterdayStringFromTimeStamp(day.timeInMillis, requireContext())
        val noData = view.findViewById<TextView>(R.id.no_data_tv)
        // A day without hourly readings (the G215 keeps none) shows its daily record.
        val mac = BleApiManager.getInstance(requireContext()).bleApi?.macAddress
        // The daily record is read only when no hourly reading was found and a MAC is known.
        val daily = if (readings.isNotEmpty() || mac == null) null
        else CoveAppDatabase.getAppDatabase(requireContext()).daoHeartRate().getDaily(PayUtils.getDateFormatValue(day), mac)
        // A daily record with an average of zero or below falls through to the empty state,
        // because readings are empty whenever a record was read.
        if (daily != null && daily.avgHr > 0) {
            noData.visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_heart_rate).text = daily.avgHr.toString()
            view.findViewById<TextView>(R.id.today_time).text = AppConstants.EMPTY_STRING.value
            view.findViewById<TextView>(R.id.tv_hr_range).text = getString(R.string.hr_day_range, daily.minHr, daily.maxHr)
            return
        }
        if (readings.isEmpty()) {
            noData.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_heart_rate).text = AppConstants.HR_EMPTY.value
            view.findViewById<TextView>(R.id.today_time).text = AppConstants.EMPTY_STRING.value
            view.findViewById<TextView>(R.id.tv_hr_range).text = AppConstants.EMPTY_STRING.value
            return
        }
        noData.visibility = View.GONE
        // Readings keep the order of the returned records and their slots, so the last one is the
        // final nonzero slot of the last record.
        val last = readings.last()
        view.findViewById<TextView>(R.id.tv_heart_rate).text = last.first.toString()
        view.findViewById<TextView>(R.id.today_time).text =
            PayUtils.getLastUpdatedDateFormatFrom(last.second.toString(), requireContext())
        // The range spans every kept reading of the day, e.g. lowest 58 and highest 121 filled
        // into hr_day_range.
        view.findViewById<TextView>(R.id.tv_hr_range).text = getString(
            R.string.hr_day_range, readings.minOf { it.first }, readings.maxOf { it.first })
    }

    companion object {
        fun newInstance() = FragmentHeartRate()
    }
}
