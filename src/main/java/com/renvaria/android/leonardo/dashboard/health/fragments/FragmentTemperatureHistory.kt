/*
 * Shows a temperature history line chart with daily, weekly and monthly tabs, plus a reading and
 * date label for one chosen point. onViewCreated gets the view model, registers this fragment as
 * its contract and lifecycle owner, and wires the click listeners. onResume then clicks the daily
 * tab, and each tab click asks the view model for that range. Results arrive through
 * onCandleChartDataLoaded, which shows the last point and draws the chart. Tapping a point updates
 * the reading and date. share reads those visible texts together with selectedPeriod, so it sends
 * whatever point is currently on screen.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.renvaria.android.leonardo.dashboard.health.activities.ActivityTemperatureHistory
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentTemperatureHistory
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.health.model.TemperatureData
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentTemperatureHistoryViewModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseFragment
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.utils.utility.AppUtils
import com.renvaria.android.timex.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

/**
 * Acts as the click listener for the back button, the three tabs and the share icon, and as the
 * contract through which the view model hands chart data back.
 */
class FragmentTemperatureHistory : BaseFragment(), View.OnClickListener,
    ContractFragmentTemperatureHistory {

    /**
     * Set in onAttach only when the host is ActivityTemperatureHistory; the back handler checks
     * isInitialized before using it.
     */
    lateinit var mActivity: ActivityTemperatureHistory
    /**
     * Holds 0, 1 or 2 (daily, weekly or monthly); share uses it to pick the graph type label.
     */
    private var selectedPeriod = 0
    private var dailyPeriod = 0
    private val weeklyPeriod = 1
    private val monthlyPeriod = 2
    /**
     * The point whose values are shown; replaced on each data load and on each chart tap.
     */
    var temperatureData: TemperatureData? = null

    /*viewmodel instance*/
    lateinit var viewModel: FragmentTemperatureHistoryViewModel

    /**
     * Resets all three tabs to grey with no drawable, then colours the given tab red and puts the
     * underline drawable below its text. The isAdded guard returns early when resources or the
     * view may not be available.
     */
    private fun selectPeriodTab(textViewID: TextView) {
        if (!isAdded) {
            return
        }
        requireView().findViewById<TextView>(R.id.daily_tv).setTextColor(resources.getColor(R.color.color_8e8e93));
        requireView().findViewById<TextView>(R.id.weekly_tv).setTextColor(resources.getColor(R.color.color_8e8e93));
        requireView().findViewById<TextView>(R.id.monthly_tv).setTextColor(resources.getColor(R.color.color_8e8e93));
        requireView().findViewById<TextView>(R.id.weekly_tv).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.monthly_tv).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.daily_tv).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        textViewID.setTextColor(resources.getColor(R.color.color_e02020))
        textViewID.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_rectangle_steps_temp)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActivityTemperatureHistory) {
            mActivity = context
        }
    }

    /**
     * With data, the last entry becomes the displayed point and the chart is drawn and shown.
     * Without data, the chart is hidden, the no-data text is shown and the reading is reset to the
     * placeholder. labels must be non-null whenever entries is not empty.
     */
    override fun onCandleChartDataLoaded(
        entries: ArrayList<Entry>?,
        labels: ArrayList<String>?
    ) {
        if (!AppUtils.isEmpty(entries)) {
            // The last list entry is the point displayed before any tap; its data is used only if
            // it is a TemperatureData.
            val entry = entries!![entries.size - 1]
            if (entry.data is TemperatureData) {
                temperatureData = entry.data as TemperatureData
                showTemperatureData(entry.data as TemperatureData)
            }
            // drawChart removes zero-valued entries from this same list object.
            drawChart(entries, labels!!)
            requireView().findViewById<LineChart>(R.id.linechartTempHist).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.no_data_tv).setVisibility(View.GONE)
        } else {
            requireView().findViewById<LineChart>(R.id.linechartTempHist).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.no_data_tv).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.textViewTemperature).text =
                AppConstants.HR_EMPTY.value + " °C"
        }
    }

    /**
     * Each tab stores its period, restyles the tabs and then asks the view model to load that
     * range, so share's label matches the range requested.
     */
    override fun onClick(v: View) {
        when (v.id) {
            androidx.camera.view.R.id.back -> {
                // Finishes only when an activity was attached and it is not already finishing.
                if (::mActivity.isInitialized && !mActivity.isFinishing) mActivity.finish()
            }
            R.id.daily_tv -> {
                selectedPeriod = dailyPeriod
                selectPeriodTab(requireView().findViewById(R.id.daily_tv))
                viewModel.selectDayView()
            }
            R.id.weekly_tv -> {
                selectedPeriod = weeklyPeriod
                selectPeriodTab(requireView().findViewById(R.id.weekly_tv))
                viewModel.selectWeeklyView()
            }
            R.id.monthly_tv -> {
                selectedPeriod = monthlyPeriod
                selectPeriodTab(requireView().findViewById(R.id.monthly_tv))
                viewModel.selectMonthlyView()
            }
            R.id.share_iv -> {
                share()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_temperature_history, container, false)
    }

    /**
     * Clicking the daily tab on every resume reloads the daily range, even if another tab was
     * selected before the pause. The listener is already set because onViewCreated runs before
     * onResume.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextView>(R.id.daily_tv).performClick()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment and built through ViewModelFactory with the
        // context.
        viewModel = run {
            ViewModelProviders.of(
                this,
                ViewModelFactory(requireContext())
            ).get(FragmentTemperatureHistoryViewModel::class.java)
        }

        //setting up the view model
        viewModel.contractFragmentTemperatureHistory = this
        // The contract and lifecycle owner are set here, before the first select call in onResume.
        viewModel.mLifecycleOwner = this
        selectedPeriod = dailyPeriod
        // The placeholder stays until a point with data is shown.
        requireView().findViewById<TextView>(R.id.textViewTemperature).text =
            AppConstants.HR_EMPTY.value + " °C"

        //setting daily view as initial view
        selectPeriodTab(requireView().findViewById(R.id.daily_tv))

        requireView().findViewById<TextView>(R.id.daily_tv).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.weekly_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.monthly_tv).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.back).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.share_iv).setOnClickListener(this)


    }

    /**
     * Builds the share payload from what is on screen. For example, after tapping a point with
     * high 36.5, high_temp is "36.5 °C / … °F" exactly as displayed. A selectedPeriod outside 0–2
     * leaves graphType unset.
     */
    fun share() {
        val data = ShareData()

        data.high_temp = requireView().findViewById<TextView>(R.id.textViewTemperature).text.toString()
        when (selectedPeriod) {
            dailyPeriod -> {
                data.graphType = resources.getString(R.string.share_daily)
            }
            weeklyPeriod -> {
                data.graphType = resources.getString(R.string.share_weekly)
            }
            monthlyPeriod -> {
                data.graphType = resources.getString(R.string.share_monthly)
            }
        }
        data.dwmValue = requireView().findViewById<TextView>(R.id.date_tv).text.toString()
        val dataType = resources.getString(R.string.temperature)
        AppNavigator.navigateToShareScreen(mActivity, data, dataType)
    }

    /**
     * The date label comes from PayUtils using the point's type, dwmValue and year. The reading
     * needs both high and low to be above zero. For example, high 36.5 and low 35.0 shows "36.5 °C
     * / <Fahrenheit> °F", while high 36.5 and low 0 shows the placeholder. Only the high value is
     * displayed.
     */
    private fun showTemperatureData(temperatureData: TemperatureData) {
        requireView().findViewById<TextView>(R.id.date_tv).text = PayUtils.getTodayYesterdayDate(
            activity?.baseContext,
            temperatureData.type,
            temperatureData.dwmValue,
            temperatureData.year
        )

        if (temperatureData != null && (temperatureData.temperatureHigh > 0 && temperatureData.temperatureLow > 0)) {

            requireView().findViewById<TextView>(R.id.textViewTemperature).text =
                temperatureData.temperatureHigh.toString() + " °C / " + PayUtils.getTemperatureInFahrenheit(
                    temperatureData.temperatureHigh
                ) + " °F"

        } else {

            requireView().findViewById<TextView>(R.id.textViewTemperature).text =
                AppConstants.HR_EMPTY.value + " °C"

        }
    }

    /**
     * Plots the entries as one red line with matching axes and scrolls to the end.
     * entryListModifed is the caller's list, not a copy, so removing zeros changes entries too.
     * For example, y values 36, 0 and 37 leave two points. IndexAxisValueFormatter labels by x
     * value, not list position, so labels are not removed along with the points.
     */
    private fun drawChart(entries: ArrayList<Entry>, labels: ArrayList<String>) {

        var entryListModifed: ArrayList<Entry> = entries
        val entryRemoveList = ArrayList<Entry>()

        // Zero entries are collected first and removed afterwards, because removing from an
        // ArrayList while a for loop iterates it throws ConcurrentModificationException.
        for (entry: Entry in entryListModifed) {
            if (entry.y == 0.0F) {
                entryRemoveList.add(entry)

            }
        }
        entryListModifed.removeAll(entryRemoveList)

        val lineDataSet = LineDataSet(entryListModifed, "")

        lineDataSet.run {
            setCircleColor(resources.getColor(R.color.color_e02020))

            setDrawValues(false)
            setDrawCircleHole(false)
            valueTextColor = resources.getColor(R.color.text_color_dark)
            color = resources.getColor(R.color.color_e02020)
            highLightColor = resources.getColor(android.R.color.transparent)


            // Builds one colour per entry, all the same red. The last index is assigned the same
            // red again.
            if (entryCount > 0) {
                val colors: MutableList<Int> = ArrayList<Int>(entryCount)
                for (idx in 0 until entryCount) {
                    colors.add(resources.getColor(R.color.color_e02020))
                }
                colors[colors.size - 1] = resources.getColor(R.color.color_e02020)
                this.colors = colors
            }
        }

        var lineData = LineData(lineDataSet)

        requireView().findViewById<LineChart>(R.id.linechartTempHist).xAxis.valueFormatter =
            IndexAxisValueFormatter(labels)
        lineData.setDrawValues(false)

        requireView().findViewById<LineChart>(R.id.linechartTempHist).data = lineData
        requireView().findViewById<LineChart>(R.id.linechartTempHist).setDrawGridBackground(false)
        requireView().findViewById<LineChart>(R.id.linechartTempHist).description
            .also { it.isEnabled = false }
        lineData.setValueTextColor(resources.getColor(R.color.text_color_dark))
        requireView().findViewById<LineChart>(R.id.linechartTempHist)
            .getPaint(7).color =
            resources.getColor(R.color.text_color_dark)
        requireView().findViewById<LineChart>(R.id.linechartTempHist)
            .setBackgroundColor(resources.getColor(R.color.background_color_light))
        requireView().findViewById<LineChart>(R.id.linechartTempHist).setDrawBorders(false)
        requireView().findViewById<LineChart>(R.id.linechartTempHist).isAutoScaleMinMaxEnabled =
            false


        // The left axis is the only visible y axis, since the right axis is disabled below.
        requireView().findViewById<LineChart>(R.id.linechartTempHist).axisLeft.also {
            it.isEnabled = true
            it.setDrawAxisLine(true)
            it.setDrawGridLines(false)
            // The top of the y axis is fixed by writing mAxisMaximum directly: 150 when the user
            // setting is Fahrenheit, otherwise 60.
            val isTemperatureInFahrenheit =
                UserDataManager.getInstance(context).isTemperatureUnitInFahrenheit
            if (isTemperatureInFahrenheit) {
                it.mAxisMaximum =
                    150f

            } else {
                it.mAxisMaximum =
                    60f
            }
            it.axisLineColor = resources.getColor(R.color.text_color_dark)


        }
        requireView().findViewById<LineChart>(R.id.linechartTempHist).axisRight.also {
            it.isEnabled = false
        }

        requireView().findViewById<LineChart>(R.id.linechartTempHist).xAxis.also {
            it.isEnabled = true
            it.isGranularityEnabled = true
            it.position = XAxis.XAxisPosition.BOTTOM
            it.setDrawGridLines(false)
            it.axisLineColor = resources.getColor(R.color.text_color_dark)
        }
        // Starting at zero together with the fixed maximum gives a y range of 0–60 or 0–150.
        requireView().findViewById<LineChart>(R.id.linechartTempHist).axisLeft.also {

            it.setStartAtZero(true)

        }
        requireView().findViewById<LineChart>(R.id.linechartTempHist).axisRight.also {

            it.setStartAtZero(true)

        }
        requireView().findViewById<LineChart>(R.id.linechartTempHist).axisLeft.also {

            it.textColor = resources.getColor(R.color.text_color_dark)

        }
        requireView().findViewById<LineChart>(R.id.linechartTempHist).xAxis.also {

            it.textColor = resources.getColor(R.color.text_color_dark)

        }
        requireView().findViewById<LineChart>(R.id.linechartTempHist).legend.also {

            it.textColor = resources.getColor(R.color.text_color_dark)
            it.isEnabled = false
        }
        // Animates the line rising over 2000 ms.
        requireView().findViewById<LineChart>(R.id.linechartTempHist).animateY(
            2000
        )
        // The visible x range is held between 5 and 6 units. With more points than that, the chart
        // scrolls instead of shrinking, and zooming is disabled below.
        requireView().findViewById<LineChart>(R.id.linechartTempHist).setVisibleXRangeMinimum(
            5f
        )
        requireView().findViewById<LineChart>(R.id.linechartTempHist).setVisibleXRangeMaximum(
            6f
        )
        requireView().findViewById<LineChart>(R.id.linechartTempHist).setPinchZoom(false)
        requireView().findViewById<LineChart>(R.id.linechartTempHist).isAutoScaleMinMaxEnabled =
            false
        requireView().findViewById<LineChart>(R.id.linechartTempHist).setScaleEnabled(false)
        requireView().findViewById<LineChart>(R.id.linechartTempHist)
            .setDoubleTapToZoomEnabled(false)
        // Scrolls to the count of plotted points minus one. For example, 30 points with 2 zeros
        // removed gives x = 27.
        requireView().findViewById<LineChart>(R.id.linechartTempHist).moveViewToX(
            entryListModifed.size - 1f

        )
        requireView().findViewById<LineChart>(R.id.linechartTempHist).invalidate()
        // A tap casts the point's data to TemperatureData and shows it, which also changes what
        // share sends.
        requireView().findViewById<LineChart>(R.id.linechartTempHist)
            .setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry, h: Highlight) {
                    temperatureData = e.data as TemperatureData
                    showTemperatureData(temperatureData!!)
                }

                override fun onNothingSelected() {}

            })
    }

    /**
     * Adds nothing beyond the superclass teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
