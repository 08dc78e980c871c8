/*
 * Shows a step, calorie and distance history as a bar chart, with daily, weekly and monthly tabs
 * and a share action. Setup builds the view model, registers this fragment as its callback target,
 * picks the distance unit and simulates a tap on the daily tab, which asks the view model for day
 * data. The view model answers through onDataLoaded with bar entries that carry WalkData: the
 * newest entry fills the summary texts, and tapping any bar refills them through updateWalkData.
 * share() later reads viewType together with the summary and date texts currently on screen, so
 * whatever is displayed is what gets shared.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.dashboard.health.activities.ActivityFitnessHistory
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentFitnessHistory
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.health.model.WalkData
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentFitnessHistoryViewModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.CutomBarChart
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.utils.utility.AppUtils
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import kotlinx.android.synthetic.main.fragment_fitness_history.*

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class FragmentFitnessHistory : BaseFragment(), View.OnClickListener,
    ContractFragmentFitnessHistory {
    /**
     * Assigned in onViewCreated; being lateinit, any use before that throws.
     */
    lateinit var viewModel: FragmentFitnessHistoryViewModel
    /**
     * Holds one of the three tab codes below, and share() reads it to pick the graph-type label.
     */
    var viewType = 0
    /**
     * The tab codes are daily 0, weekly 1 and monthly 2, and they are compared against viewType.
     */
    val weeklyView = 1
    val dailyView = 0
    val monthlyView = 2
    /**
     * Assigned only in onAttach, and only when the host is ActivityFitnessHistory; the back branch
     * of onClick checks isInitialized before using it.
     */
    lateinit var mActivity: ActivityFitnessHistory
    /**
     * Replaced in onViewCreated: true only when the user prefers miles and the connected device
     * supports the distance-unit setting, otherwise distances show in kilometres.
     */
    var useMiles = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_fitness_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory is built from the context, and context!! throws if the fragment is not
        // attached at this point.
        viewModel =
            ViewModelProviders.of(this, ViewModelFactory(context!!))
                .get(FragmentFitnessHistoryViewModel::class.java)
        // The view model keeps the lifecycle owner and this contract so it can call onDataLoaded
        // and displaySelectedDateRange back.
        viewModel.setMLifecycleOwner(this)
        viewModel.setContractFragmentFitnessHistory(this)
        viewType = dailyView
        // Both conditions must hold; a user who prefers miles on a device without unit-setting
        // support still sees kilometres.
        useMiles =
            (context.let {
                UserDataManager.getInstance(it).isDistanceUnitInMile
                        && BleApiManager.getInstance(it).bleApi.deviceSupportedFeatures.isDistanceUnitSettingsSupported
            })
        // Highlights the daily tab and installs the chart renderer before any data arrives.
        selectTab(daily_tv)
        daily_tv.setOnClickListener(this)
        weekly_tv.setOnClickListener(this)
        monthly_tv.setOnClickListener(this)
        back.setOnClickListener(this)
        share_iv.setOnClickListener(this)
        // Runs the daily branch of onClick, which sets viewType, asks the view model for the day
        // view and logs a day-button tap event even though the user did not tap.
        daily_tv.performClick()

        /**
         * Sending analytics of the screen
         */

        val log = AnalyticsLog()
        // Records the screen-open event with the previous screen name that some earlier screen
        // stored.
        log.setEventName(FirebaseEventParams.EventName.KH_OPEN.value)
        log.setPreviousScreenName(FirebaseConstants.PREVIOUS_SCREEN_NAME.value)
        log.setScreenName(FirebaseEventParams.ScreenName.STEP_HISTORY_SCREEN.value)
        CoveAnalyticsManager.getInstance().logEvent(log)
        // Stores this screen as the previous one, so the next screen's open event reports it.
        FirebaseConstants.PREVIOUS_SCREEN_NAME.setValue(FirebaseEventParams.ScreenName.STEP_HISTORY_SCREEN.value)
    }

    /**
     * A null or empty list hides the chart, shows the no-data text and resets the summary to "0"
     * with the current unit title. Otherwise the last entry, the newest period, fills the summary
     * when its data is WalkData, and lables must be non-null or the !! throws.
     */
    override fun onDataLoaded(barEntries: ArrayList<BarEntry>?, lables: ArrayList<String>?) {
        if (!AppUtils.isEmpty(barEntries)) {
            // The last entry is the bar that setGraphValues scrolls into view, so the summary
            // matches the rightmost bar.
            if (barEntries!![barEntries.size - 1].data is WalkData) {
                val walkData: WalkData = barEntries[barEntries.size - 1].data as WalkData
                updateWalkData(walkData)
            }
            setGraphValues(barEntries, lables!!)
            barchart.visibility = View.VISIBLE
            no_data_tv.visibility = View.GONE
        } else {
            barchart.visibility = View.GONE
            no_data_tv.visibility = View.VISIBLE
            steps_value.text = 0.toString()
            cal_value.text = 0.toString()
            dist_value.text = 0.toString()
            if (useMiles) {
                dist_title.text = getString(R.string.mi_dot)
            } else {
                dist_title.text = getString(R.string.km)
            }
        }
    }

    /**
     * Passes the selected entry to the view model's date-range method, then shows steps and
     * calories as plain integers. The distance is divided by 1000 after truncation to an integer
     * and formatted with at most two decimals, for example 1239 gives "1.23" with FLOOR and "1.24"
     * with the default half-even rounding. When distance is null, the distance value and title
     * keep their previous text.
     */
    fun updateWalkData(walkData: WalkData) {
        viewModel.loadSelectedDAteRange(walkData)
        steps_value.text = walkData.steps.toString()
        cal_value.text = walkData.calories.toString()

        val decimalFormat = DecimalFormat("#.##")
        if (walkData.distance != null) {
            // FLOOR rounding applies only when the session's device type equals one of these two
            // strings; every other device keeps DecimalFormat's default rounding.
            if ((SessionManager.getInstance(context).deviceType.equals(getString(R.string.v2_device))) ||
                (SessionManager.getInstance(context).deviceType.equals(getString(R.string.v7_device)))
            ) {
                decimalFormat.roundingMode = RoundingMode.FLOOR
            }

            // English symbols force a dot as the decimal separator whatever the device locale is.
            val otherSymbols = DecimalFormatSymbols(Locale.ENGLISH)
            decimalFormat.decimalFormatSymbols = otherSymbols
            if (useMiles) {
                dist_value.text =
                    decimalFormat.format(PayUtils.convertKMToMiles(walkData.distance.toInt().toDouble() / 1000))
                dist_title.text = getString(R.string.mi_dot)
            } else {
                dist_value.text =
                    decimalFormat.format(walkData.distance.toInt().toDouble() / 1000)
                dist_title.text = getString(R.string.km)
            }
        }

        val w = WalkData(walkData.steps, walkData.calories, walkData.distance, walkData.dwmValue)
        w.type = walkData.type!!
    }

    /**
     * The date text shown here is also what share() sends as the date range.
     */
    override fun displaySelectedDateRange(dwmValue: String?) {
        date_tv.text = dwmValue
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActivityFitnessHistory) {
            mActivity = context
        }
    }

    /**
     * Each branch first logs a tap event naming its UI element, then performs its action.
     */
    override fun onClick(v: View) {

        when (v.id) {
            R.id.back -> {
                val log = AnalyticsLog()
                log.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
                log.setScreenName(FirebaseEventParams.ScreenName.STEP_HISTORY_SCREEN.value)
                log.setDescription(FirebaseEventParams.Description.OPEN_STEP_CURRENT_DAY_DASHBOARD_SCREEN.value)
                log.setUiElementName(FirebaseEventParams.UiElementName.BACK_BUTTON.value)
                CoveAnalyticsManager.getInstance().logEvent(log)


                // Skips finishing when no host activity was captured or the activity is already
                // finishing.
                if (this::mActivity.isInitialized && !mActivity.isFinishing) {
                    mActivity.finish()
                }
            }
            R.id.daily_tv -> {
                val log = AnalyticsLog()
                log.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
                log.setScreenName(FirebaseEventParams.ScreenName.STEP_HISTORY_SCREEN.value)
                log.setDescription(FirebaseEventParams.Description.OPEN_DAY_GRAPH.value)
                log.setUiElementName(FirebaseEventParams.UiElementName.DAY_BUTTON.value)
                CoveAnalyticsManager.getInstance().logEvent(log)


                // viewType changes before the view model loads data, so a share made during
                // loading already carries the new graph type.
                viewType = dailyView

                viewModel.selectDayView()

                selectTab(daily_tv)
            }
            R.id.weekly_tv -> {
                val log = AnalyticsLog()
                log.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
                log.setScreenName(FirebaseEventParams.ScreenName.STEP_HISTORY_SCREEN.value)
                log.setDescription(FirebaseEventParams.Description.OPEN_WEEK_GRAPH.value)
                log.setUiElementName(FirebaseEventParams.UiElementName.WEEK_BUTTON.value)
                CoveAnalyticsManager.getInstance().logEvent(log)

                // Unlike the daily branch, the tab is highlighted and the renderer swapped before
                // the view model is asked for the weekly data.
                viewType = weeklyView
                selectTab(weekly_tv)

                viewModel.selectWeeklyView()

            }
            R.id.monthly_tv -> {
                val log = AnalyticsLog()
                log.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
                log.setScreenName(FirebaseEventParams.ScreenName.STEP_HISTORY_SCREEN.value)
                log.setDescription(FirebaseEventParams.Description.OPEN_MONTH_GRAPH.value)
                log.setUiElementName(FirebaseEventParams.UiElementName.MONTH_BUTTON.value)
                CoveAnalyticsManager.getInstance().logEvent(log)
                viewType = monthlyView
                selectTab(monthly_tv)
                viewModel.selectMonthlyView()
            }
            R.id.share_iv -> {
                val log = AnalyticsLog()
                log.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
                log.setScreenName(FirebaseEventParams.ScreenName.STEP_HISTORY_SCREEN.value)
                log.setDescription(FirebaseEventParams.Description.OPEN_SHARE.value)
                log.setUiElementName(FirebaseEventParams.UiElementName.STEP_HISTORY_SHARE_BUTTON.value)
                CoveAnalyticsManager.getInstance().logEvent(log)
                share()
            }
        }
    }

    /**
     * Rebuilds the chart from scratch on each load, with every bar in the same red and the value
     * labels hidden. Every entry must carry WalkData in its data, because the selection listener
     * casts it without a check.
     */
    fun setGraphValues(entries: ArrayList<BarEntry>, labels: ArrayList<String>) {

        val barDataSet = BarDataSet(entries, AppConstants.EMPTY_STRING.value)
        barDataSet.setDrawValues(false)
        barDataSet.barShadowColor = resources.getColor(R.color.background_color_light)
        barDataSet.valueTextColor = resources.getColor(R.color.text_color_light)
        barDataSet.color = resources.getColor(R.color.background_color_light)
        barDataSet.highLightColor = resources.getColor(R.color.text_color_light)
        // An empty data set skips the colour array, and the data set then keeps the single colour
        // set above.
        if (barDataSet.entryCount > 0) {
            val colors = IntArray(barDataSet.entryCount)
            for (i in colors.indices) {
                colors[i] = (resources.getColor(R.color.color_e02020))
            }
            colors[colors.size - 1] = resources.getColor(R.color.color_e02020)
            barDataSet.setColors(*colors)
        }
        val data = BarData(barDataSet)
        // Bars take 0.4 of each x unit, which leaves gaps between neighbouring bars.
        data.barWidth = .4f
        data.setDrawValues(false)

        // The x-axis text comes from the labels list, in the same order as the entries.
        val xAxisFormatter = XAxisLabelFormatter(labels)
        barchart.data = data
        barchart.setFitBars(true)
        barchart.setDrawValueAboveBar(false)
        barchart.setDrawGridBackground(false)
        barchart.setScaleEnabled(false)
        barchart.isHorizontalScrollBarEnabled = true
        val description = Description()
        description.text = ""
        barchart.description = description
        data.setValueTextColor(resources.getColor(R.color.color_e02020))
        barchart.getPaint(7)
            .setColor(resources.getColor(R.color.color_e02020))
        barchart.setBackgroundColor(resources.getColor(R.color.white_color))
        barchart.setDrawBorders(false)
        barchart.setAutoScaleMinMaxEnabled(false)
        val leftAxis = barchart.axisLeft
        leftAxis.isEnabled = true
        leftAxis.setDrawAxisLine(true)
        leftAxis.setDrawGridLines(false)
        leftAxis.xOffset = 15f
        leftAxis.yOffset = 10f
        leftAxis.axisLineColor = resources.getColor(R.color.color_757575)
        barchart.axisRight.isEnabled = false

        val xAxis = barchart.xAxis
        xAxis.isEnabled = true
        xAxis.isGranularityEnabled = true
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = xAxisFormatter
        xAxis.axisLineColor = resources.getColor(R.color.color_757575)
        // Both y axes start at zero, so bar heights stay proportional to the values.
        barchart.axisLeft.setStartAtZero(true)
        barchart.axisRight.setStartAtZero(true)
        barchart.axisLeft.textColor = resources.getColor(R.color.color_757575)
        barchart.xAxis.textColor = resources.getColor(R.color.color_757575)
        barchart.legend.textColor = resources.getColor(R.color.color_757575)
        val legend = barchart.legend
        legend.isEnabled = false
        // Bars grow upward over 2000 milliseconds every time new data is set.
        barchart.animateY(2000)
        barchart.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {

            // Tapping a bar shows that bar's totals in the summary and updates the selected date
            // range through updateWalkData.
            override fun onValueSelected(e: Entry, h: Highlight) {
                val value = e.data
                val walkData = value as WalkData
                updateWalkData(walkData)
            }

            override fun onNothingSelected() {

            }
        })

        // Setting the minimum and the maximum to the same value locks the window at five bars, so
        // longer histories scroll horizontally and zoom is fixed.
        barchart.setVisibleXRangeMaximum(5f)
        barchart.setVisibleXRangeMinimum(5f)
        // Scrolls to the right end once the window is five bars wide, so the last bars are in view.
        barchart.moveViewToX(entries.size.toFloat())
        barchart.invalidate()
    }

    /**
     * Builds the share payload from the texts currently displayed, each with a unit suffix, so it
     * reflects the last bar selected rather than a fresh query. It then opens the share screen
     * through mActivity.
     */
    fun share() {

        var shareData: ShareData = ShareData()
        shareData.setData(steps_value.text.toString())
        shareData.setCal(cal_value.text.toString() + AppConstants.EMPTY_SPACE.value + resources.getString(
            R.string.cal
        ))
        if (useMiles) {
            shareData.setDistance(dist_value.text.toString() + AppConstants.EMPTY_SPACE.value + resources.getString(
                R.string.mi_dot
            ))
        } else {
            shareData.setDistance(dist_value.text.toString() + AppConstants.EMPTY_SPACE.value + resources.getString(
                R.string.km
            ))
        }
        // A viewType outside the three codes leaves the graph type unset.
        if (viewType == dailyView) {
            shareData.setGraphType(resources.getString(R.string.share_daily))
        } else if (viewType == weeklyView) {
            shareData.setGraphType(resources.getString(R.string.share_weekly))
        } else if (viewType == monthlyView) {
            shareData.setGraphType(resources.getString(R.string.share_monthly))
        }
        shareData.setDwmValue(date_tv.text.toString())

        AppNavigator.navigateToShareScreen(
            mActivity,
            shareData,
            resources.getString(R.string.fitness)
        )

    }

    /**
     * Returns early when the fragment is not added, because resources are not available then. All
     * three tabs are reset to grey with no drawable before the chosen one is shown in red with a
     * bottom indicator. A new renderer replaces the old one on every call, and only the daily tab
     * passes it the award bitmap.
     */
    fun selectTab(v: TextView) {
        if (!isAdded) {
            return
        }

        daily_tv.setTextColor(resources.getColor(R.color.color_8e8e93))
        weekly_tv.setTextColor(resources.getColor(R.color.color_8e8e93))
        monthly_tv.setTextColor(resources.getColor(R.color.color_8e8e93))
        weekly_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        monthly_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        daily_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        v.setTextColor(resources.getColor(R.color.color_e02020))
        v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_rectangle_steps_temp)
        // decodeResource returns null when the resource cannot be decoded, so the type is
        // nullable.
        val icon: Bitmap? =
            BitmapFactory.decodeResource(resources, R.drawable.award_image)

        lateinit var xAxisRenderer: CutomBarChart
        if (v == daily_tv) {
            xAxisRenderer = CutomBarChart(
                barchart,
                barchart.animator, barchart.viewPortHandler, icon
            )
        } else {
            xAxisRenderer = CutomBarChart(
                barchart,
                barchart.animator, barchart.viewPortHandler, null
            )
        }

        // The same radius value is used for every tab.
        xAxisRenderer.setRadius(45)


        barchart.setRenderer(xAxisRenderer)

    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
