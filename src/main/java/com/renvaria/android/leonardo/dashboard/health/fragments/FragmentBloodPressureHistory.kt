/*
 * Shows a scrolling two-line chart of the paired band's stored daily blood pressure, with the
 * selected day's value and date above it and a share action. onResume clicks day_tv to run
 * loadDays. loadDays reads the day records by the band's MAC and builds one systolic and one
 * diastolic entry per day, each carrying its day record, then hands them to the chart. showDay
 * fills the value and date texts from the newest day or a tapped point. share reads those same
 * texts back, so it sends whatever showDay last wrote.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.dashboard.health.activities.ActivtyBloodPressureHistory
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.timex.R
import com.renvaria.covedb.CoveAppDatabase
import com.renvaria.covedb.bp.entities.EntityDailyBp
import com.renvaria.utils.utility.AppUtils

/**
 * Blood pressure history, as the SpO2 history: one systolic and one diastolic point per stored day
 * of the paired band; the latest day, or a tapped point, shows its value and date; share sends it.
 */
class FragmentBloodPressureHistory : BaseFragment(), View.OnClickListener {
    /**
     * Set only when the host is ActivtyBloodPressureHistory. The back handler checks isInitialized
     * before using it, since any other host leaves it unset.
     */
    lateinit var mActivity: ActivtyBloodPressureHistory

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActivtyBloodPressureHistory) {
            mActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_blood_pressure_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.day_tv).setOnClickListener(this)
        view.findViewById<View>(R.id.back).setOnClickListener(this)
        view.findViewById<View>(R.id.share_iv).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up days stored while the screen was away. Going through
        // day_tv's click makes resume and a tap run the same loadDays.
        requireView().findViewById<TextView>(R.id.day_tv).performClick()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.day_tv -> loadDays()
            R.id.back -> if (::mActivity.isInitialized && !mActivity.isFinishing) mActivity.finish()
            R.id.share_iv -> share()
        }
    }

    private fun loadDays() {
        // Any exception while reaching the band's API is treated as no paired band, which leads to
        // the empty state below.
        val mac = try {
            BleApiManager.getInstance(requireContext()).bleApi.macAddress
        } catch (e: Exception) {
            null
        }
        val days = if (mac == null) emptyList()
        else CoveAppDatabase.getAppDatabase(requireContext()).daoBp().getAllDaily(mac)
            .filter { it.systolicBp > 0 && it.diastolicBp > 0 }
        val chart = requireView().findViewById<LineChart>(R.id.linechartBpHist)
        // With no kept day the chart hides, the no-data text shows and the value shows the
        // placeholder. The date text keeps whatever it held.
        if (days.isEmpty()) {
            chart.visibility = View.GONE
            requireView().findViewById<View>(R.id.no_data_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bp_value).text = AppConstants.BP_EMPTY.value
            return
        }
        val systolic = ArrayList<Entry>()
        val diastolic = ArrayList<Entry>()
        val labels = ArrayList<String>()
        // Both lines use the list index as x, so point i of either line and labels[i] belong to
        // the same day. The attached day record lets a tap find its day.
        days.forEachIndexed { index, day ->
            systolic.add(Entry(index.toFloat(), day.systolicBp.toFloat()).apply { data = day })
            diastolic.add(Entry(index.toFloat(), day.diastolicBp.toFloat()).apply { data = day })
            labels.add(PayUtils.getDayMonthFormatDate(AppUtils.parseDate(day.date, "yyyy-MM-dd").time))
        }
        val systolicSet = LineDataSet(systolic, AppConstants.EMPTY_STRING.value)
        systolicSet.color = resources.getColor(R.color.color_e02020)
        systolicSet.setCircleColor(resources.getColor(R.color.color_e02020))
        val diastolicSet = LineDataSet(diastolic, AppConstants.EMPTY_STRING.value)
        diastolicSet.color = resources.getColor(R.color.color_402d83)
        diastolicSet.setCircleColor(resources.getColor(R.color.color_402d83))
        val lineData = LineData(systolicSet, diastolicSet)
        lineData.setDrawValues(false)
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.axisRight.isEnabled = false
        chart.description.isEnabled = false
        chart.data = lineData
        // The chart shows at most six x units at once, and both calls need the data already set.
        // With 20 days the chart scrolls, and moveViewToX(19) brings the newest day into view.
        chart.setVisibleXRangeMaximum(6f)
        chart.moveViewToX(days.size - 1f)
        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // The cast relies on every entry carrying its EntityDailyBp as data, as set when the
            // entries were built.
            override fun onValueSelected(e: Entry, h: Highlight) = showDay(e.data as EntityDailyBp)
            override fun onNothingSelected() {}
        })
        chart.invalidate()
        chart.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.no_data_tv).visibility = View.GONE
        // Without a tap, the last kept day in the list is shown.
        showDay(days.last())
    }

    private fun showDay(day: EntityDailyBp) {
        // Written as systolic/diastolic, e.g. "120/80". share later sends this text as it stands.
        requireView().findViewById<TextView>(R.id.bp_value).text = "${day.systolicBp}/${day.diastolicBp}"
        requireView().findViewById<TextView>(R.id.date_tv).text =
            PayUtils.getTodayYesterdayDate(context, AppConstants.DAY.value, day.date)
    }

    fun share() {
        val shareData = ShareData()
        shareData.data = requireView().findViewById<TextView>(R.id.bp_value).text.toString()
        shareData.graphType = getString(R.string.share_daily)
        shareData.dwmValue = requireView().findViewById<TextView>(R.id.date_tv).text.toString()
        AppNavigator.navigateToShareScreen(requireContext(), shareData, getString(R.string.blood_pressure))
    }
}
