/*
 * Shows one day of step data for the connected wearable: a row of five date cells, totals for
 * steps, calories and distance, and an hourly bar chart. onViewCreated creates
 * FragmentStepsViewModel and registers the fragment as its ContractFitnessDashBoard. Picking a
 * date cell (highlightDateView) asks the ViewModel for hourly and daily data. The ViewModel
 * answers through updateHourlyLevelData, which draws the chart with setGraphValues, and
 * updateDailyLevelData, which fills the totals and the date caption. When the shown day is today
 * and has steps, updateStepsUi replaces those totals with live data read from UserDataManager.
 * Taps on the calendar, history, share and date views go through onClick, and each tap logs an
 * analytics event before it acts.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.android.leonardo.dashboard.SyncState
import com.renvaria.android.leonardo.dashboard.ViewModelActivityDashboard
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFitnessDashBoard
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.health.model.WalkData
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentStepsViewModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import com.renvaria.covedb.walk.entities.DailyWalkData
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.StepsDataModel
import com.renvaria.utils.utility.AppUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Is both the click listener for its own views and the callback target the ViewModel reports
 * loaded data to.
 */
class FragmentSteps : Fragment(), View.OnClickListener, ContractFitnessDashBoard {

    /**
     * The five date cells in layout order, tv_date1 to tv_date5, from the newest day to the
     * oldest.
     */
    lateinit var dateSelectionView: Array<View>
    /**
     * Scoped to this fragment. It is created in onViewCreated and must exist before any date cell
     * is highlighted, because highlightDateView calls it.
     */
    private lateinit var viewModel: FragmentStepsViewModel
    lateinit var datePickerDialog: DatePickerDialog
    /**
     * Daily summary built from the last non-null DailyWalkData; viewModel.loadSelectedDAteRange
     * turns it into the date caption.
     */
    private var walkData: WalkData? = null
    /**
     * Display format "dd MMMM yyyy", set in onViewCreated. Parsed record dates are rendered with
     * it, then compared with PayUtils day strings to choose "today" or "yesterday".
     */
    lateinit var simpleDateFormat: SimpleDateFormat
    /**
     * Date of the last highlighted cell. updateDailyLevelData relies on it to caption days that
     * have no record.
     */
    private var selectedCalendar: Calendar? = null
    /**
     * Parses the mDate string of DailyWalkData, and the string PayUtils.getDateFormatValue builds
     * from selectedCalendar, as year-month-day.
     */
    private val isoDateFormat: SimpleDateFormat = AppUtils.getSimpleDateFormat("yyyy-MM-dd")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_steps_fragment, container, false)
    }

    /**
     * The ViewModel wiring has to happen before setDefaultDateUi, because that call highlights the
     * first cell, which starts data loads whose results come back through this fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory = ViewModelFactory(requireContext())
        viewModel = ViewModelProviders.of(this, factory).get(FragmentStepsViewModel::class.java)
        // The ViewModel sends hourly and daily results back through these ContractFitnessDashBoard
        // methods.
        viewModel.contractFitnessDashBoard = this
        viewModel.mLifecycleOwner = this
        simpleDateFormat = AppUtils.getSimpleDateFormat("dd MMMM yyyy")
        dateSelectionView = arrayOf<View>(
            requireView().findViewById(R.id.tv_date1),
            requireView().findViewById(R.id.tv_date2),
            requireView().findViewById(R.id.tv_date3),
            requireView().findViewById(R.id.tv_date4),
            requireView().findViewById(R.id.tv_date5)
        )

        // Every date cell sends its taps to onClick. Any view id other than calendar, history or
        // share is handled there as a date cell.
        for (v in dateSelectionView.indices) {
            dateSelectionView[v].setOnClickListener(this)
        }
        // Fills the date labels from today and loads today's data, which is the first screen
        // content the user sees.
        setDefaultDateUi()
        requireView().findViewById<View>(R.id.calendar_image).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_date1).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_date2).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_date3).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_date4).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_date5).setOnClickListener(this)
        requireView().findViewById<View>(R.id.share_image).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ic_history_image).setOnClickListener(this)
        // Logs the screen-open event while PREVIOUS_SCREEN_NAME still names the screen the user
        // came from. The next line then records this screen as the previous one for later events.
        var analyticsLog = AnalyticsLog()
        analyticsLog.eventName = FirebaseEventParams.EventName.KH_OPEN.value
        analyticsLog.previousScreenName = FirebaseConstants.PREVIOUS_SCREEN_NAME.value
        analyticsLog.screenName = FirebaseEventParams.ScreenName.STEP_CURRENT_DAY_DASHBOARD_SCREEN.value
        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
        FirebaseConstants.PREVIOUS_SCREEN_NAME.value = FirebaseEventParams.ScreenName.STEP_CURRENT_DAY_DASHBOARD_SCREEN.value
    }

    /**
     * Labels the five cells with today and the four days before it and highlights the first cell,
     * which loads today's data. It also chooses the distance unit.
     */
    fun setDefaultDateUi() {
        val today = Calendar.getInstance()
        today[today[Calendar.YEAR], today[Calendar.MONTH]] =
            today[Calendar.DAY_OF_MONTH]
        updateDateLabels(today)
        val tv_date1 = requireView().findViewById<TextView>(R.id.tv_date1)
        highlightDateView(tv_date1)
        // Miles are used only when the user's setting asks for miles and the connected device
        // reports that it supports distance unit settings. In every other case distance is shown
        // in kilometres.
        distanceInMiles = UserDataManager.getInstance(context)!!.isDistanceUnitInMile
        if (distanceInMiles) {
            distanceInMiles =
                BleApiManager.getInstance(context)!!.bleApi
                    .deviceSupportedFeatures.isDistanceUnitSettingsSupported

        }
    }

    /**
     * Chooses between miles and kilometres in updateStepsUi, updateDailyLevelData and share. It
     * starts as true until setDefaultDateUi resolves it.
     */
    private var distanceInMiles = true
    /**
     * Set by onClick: it is true only after a tap on the second date cell and false after a tap on
     * any other date cell.
     */
    var responsechange = true
    /**
     * Builds a bar data set from the hourly entries, styles the chart and axes, and installs an
     * x-axis formatter that maps whole bar positions to the matching labels. hasData decides
     * whether the y-axis gets a fixed top value.
     */
    fun setGraphValues(entries: ArrayList<BarEntry?>, labels: ArrayList<String>, hasData: Boolean) {
        val barDataSet = BarDataSet(entries, AppConstants.EMPTY_STRING.value)
        barDataSet.setDrawValues(false)
        barDataSet.barShadowColor =
            resources.getColor(com.renvaria.virtualrun.R.color.background_color_light)
        barDataSet.valueTextColor =
            resources.getColor(com.renvaria.virtualrun.R.color.text_color_light)
        barDataSet.color =
            resources.getColor(com.renvaria.virtualrun.R.color.background_color_light)
        barDataSet.highLightColor =
            resources.getColor(com.renvaria.virtualrun.R.color.text_color_light)
        // The color array needs one slot per entry, so it is built only when entries exist; an
        // empty data set keeps the single color set above.
        if (barDataSet.entryCount > 0) {
            val color = IntArray(barDataSet.entryCount)
            for (i in color.indices) {
                color[i] = (resources.getColor(com.renvaria.virtualrun.R.color.color_e02020))
            }
            color[color.size - 1] = resources.getColor(com.renvaria.virtualrun.R.color.color_e02020)
            barDataSet.setColors(*color)
        }
        val d = BarData(barDataSet)
        // Bar width depends on the entry count: 7 entries give 0.06 and 8 or more give 0.1, in
        // chart x units.
        if (barDataSet.entryCount < 8) {
            d.barWidth = 0.06f
        } else
            d.barWidth = 0.1f
        d.setDrawValues(false)
        requireView().findViewById<BarChart>(R.id.barchart).data = d
        requireView().findViewById<BarChart>(R.id.barchart).setFitBars(true)
        requireView().findViewById<BarChart>(R.id.barchart).setDrawValueAboveBar(false)
        requireView().findViewById<BarChart>(R.id.barchart).setDrawGridBackground(false)
        requireView().findViewById<BarChart>(R.id.barchart).setScaleEnabled(false)
        val des = Description()
        des.text = ""
        requireView().findViewById<BarChart>(R.id.barchart).description = des
        d.setValueTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_e02020))
        val title =
            requireView().findViewById<BarChart>(R.id.barchart).getPaint(Chart.PAINT_INFO)
        title.color = resources.getColor(com.renvaria.virtualrun.R.color.color_e02020)
        requireView().findViewById<BarChart>(R.id.barchart).setBackgroundColor(resources.getColor(R.color.white_color))
        requireView().findViewById<BarChart>(R.id.barchart).setDrawBorders(false)
        requireView().findViewById<BarChart>(R.id.barchart)
            .setAutoScaleMinMaxEnabled(false)
        val leftYaxis = requireView().findViewById<BarChart>(R.id.barchart).axisLeft
        leftYaxis.isEnabled = true
        leftYaxis.setDrawAxisLine(true)
        leftYaxis.setDrawGridLines(false)
        leftYaxis.yOffset = 10f
        leftYaxis.xOffset = 15f
        // With no real data, a top value of 1000 keeps the empty axis from collapsing to a zero
        // range.
        if (!hasData)
            leftYaxis.mAxisMaximum = 1000f
        leftYaxis.axisLineColor = resources.getColor(com.renvaria.virtualrun.R.color.color_757575)
        requireView().findViewById<BarChart>(R.id.barchart).axisRight.isEnabled = false
        val xAxis = requireView().findViewById<BarChart>(R.id.barchart).xAxis
        xAxis.isEnabled = true
        xAxis.setGranularityEnabled(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        // Returns a label only for a non-negative whole position that lies inside labels. For
        // value 2.0, i is 2 and labels[2] is returned. For 1.7, roundToInt gives 2 but toInt gives
        // 1, so the result is blank. A negative value or an index at or past labels.size also
        // gives a blank.
        xAxis.valueFormatter = (object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return if (value >= 0) {
                    val i = value.roundToInt()
                    if (i < 0 || i >= labels.size) {
                        ""
                    } else {
                        if (i != value.toInt()) return ""
                        labels[i]
                    }
                }
                else
                    ""
            }
        })
        xAxis.axisLineColor = resources.getColor(com.renvaria.virtualrun.R.color.color_757575)
        requireView().findViewById<BarChart>(R.id.barchart).axisLeft.setStartAtZero(true)
        requireView().findViewById<BarChart>(R.id.barchart).axisRight.setStartAtZero(true)
        requireView().findViewById<BarChart>(R.id.barchart)
            .getAxisLeft()
            .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_757575)) // left y-axis
        requireView().findViewById<BarChart>(R.id.barchart)
            .getXAxis()
            .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_757575))
        requireView().findViewById<BarChart>(R.id.barchart).legend.textColor =
            resources.getColor(com.renvaria.virtualrun.R.color.color_757575)
        requireView().findViewById<BarChart>(R.id.barchart).legend.isEnabled = false
        // The y animation plays each time new data is set, because this method runs for every
        // hourly update.
        requireView().findViewById<BarChart>(R.id.barchart).animateY(2000)
        requireView().findViewById<BarChart>(R.id.barchart).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                // A toast appears only for bars of at least one whole step. A y of 0.5 truncates
                // to 0 and shows nothing.
                if (e.y.toInt() > 0) {
                    val color = IntArray(barDataSet.entryCount)
                    Toast.makeText(activity, "Steps: " + e.y.toInt(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onNothingSelected() {}
        })
        requireView().findViewById<BarChart>(R.id.barchart).invalidate()
        // With more than six bars, the visible window starts at x = 6. The chart cannot be scaled
        // (setScaleEnabled is false), so the bars to the left are reached by dragging.
        if (entries.size > 6)
            requireView().findViewById<BarChart>(R.id.barchart).moveViewToX(6F)
    }

    private val dayStep = 1
    /**
     * Number of days between neighbouring date cells, currently always 1.
     */
    val daysBetweenDates: Int
        get() = dayStep

    /**
     * Writes the two-digit day of the month into each cell, going back daysBetweenDates days each
     * time, and tags each cell with its own Calendar clone. The calendar passed in is changed in
     * place, so callers pass a fresh instance or a clone. Example: starting from the 15th, the
     * cells read 15, 14, 13, 12, 11. Starting from 2 March in a non-leap year, they read 02, 01,
     * 28, 27, 26.
     */
    fun updateDateLabels(calendar: Calendar) {
        run {
            if (isAdded) {
                (requireView().findViewById<View>(R.id.tv_date1) as TextView).text =
                    String.format(Locale.ENGLISH, "%02d", calendar[Calendar.DATE])
                // Each tag is cloned before the calendar moves back. Without the clone, every cell
                // would hold the same object, ending on the oldest date.
                requireView().findViewById<View>(R.id.tv_date1).tag = calendar.clone()
                calendar.add(Calendar.DATE, -daysBetweenDates)
                (requireView().findViewById<View>(R.id.tv_date2) as TextView).text =
                    String.format(Locale.ENGLISH, "%02d", calendar[Calendar.DATE])
                requireView().findViewById<View>(R.id.tv_date2).tag = calendar.clone()
                calendar.add(Calendar.DATE, -daysBetweenDates)
                (requireView().findViewById<View>(R.id.tv_date3) as TextView).text =
                    String.format(Locale.ENGLISH, "%02d", calendar[Calendar.DATE])
                requireView().findViewById<View>(R.id.tv_date3).tag = calendar.clone()
                calendar.add(Calendar.DATE, -daysBetweenDates)
                (requireView().findViewById<View>(R.id.tv_date4) as TextView).text =
                    String.format(Locale.ENGLISH, "%02d", calendar[Calendar.DATE])
                requireView().findViewById<View>(R.id.tv_date4).tag = calendar.clone()
                calendar.add(Calendar.DATE, -daysBetweenDates)
                (requireView().findViewById<View>(R.id.tv_date5) as TextView).text =
                    String.format(Locale.ENGLISH, "%02d", calendar[Calendar.DATE])
                requireView().findViewById<View>(R.id.tv_date5).tag = calendar.clone()
            }
        }
    }

    /**
     * Shows today's live step totals from UserDataManager for the connected device's MAC address,
     * overwriting the values from the daily record. updateDailyLevelData calls it only when the
     * shown day is today and has steps.
     */
    fun updateStepsUi() {
        val userData: UserDataManager? = UserDataManager.getInstance(requireContext())
        val calendar: java.util.Calendar = java.util.Calendar.getInstance()
        // Uses the double-bang operator on both singletons, so a missing UserDataManager or
        // BleApiManager instance throws here.
        val liveData: StepsDataModel = userData!!.getLiveStepsData(
            calendar,
            BleApiManager.getInstance(context)!!.bleApi.macAddress
        )
        if (activity != null)
            (requireView().findViewById(R.id.today_time) as TextView).text =
                PayUtils.getTodayYesterdayStringWithTimeStamp(
                    liveData.timeStamp,
                    requireActivity()
                )

        var steps = liveData.steps
        (requireView().findViewById(R.id.tv_steps) as TextView).text =
            steps.toString()

        var calories: Double = liveData.calories
        (requireView().findViewById(R.id.tv_calories) as TextView).text =
            AppUtils.getCaloriesValue(
                calories.toDouble()
            )

        // DecimalFormat keeps at most two decimals and defaults to HALF_EVEN rounding. v2 and v7
        // devices use FLOOR instead. Example: 1239 m gives 1.239 km, shown as "1.23" with FLOOR
        // and "1.24" otherwise.
        val df = DecimalFormat("#.##")
        if (SessionManager.getInstance(context).deviceType != getString(R.string.v2_device)) {
            if (SessionManager.getInstance(context).deviceType == getString(R.string.v7_device))
                df.roundingMode = RoundingMode.FLOOR
        } else {
            df.roundingMode = RoundingMode.FLOOR
        }
        // English symbols fix the decimal separator as a period whatever the device locale.
        df.decimalFormatSymbols = DecimalFormatSymbols(Locale.ENGLISH)

        // Distance arrives in metres and is divided by 1000 to get kilometres, then converted to
        // miles by PayUtils when miles are in use. The unit label is changed to match.
        if (distanceInMiles) {
            (requireView().findViewById(R.id.tv_distance) as TextView).text =
                df.format(PayUtils.convertKMToMiles(liveData.distance / 1000.toDouble()))
            (requireView().findViewById(R.id.km_text) as TextView).text =
                getString(R.string.mi_dot)
        } else {
            (requireView().findViewById(R.id.tv_distance) as TextView).text =
                df.format(liveData.distance / 1000.toDouble())
            (requireView().findViewById(R.id.km_text) as TextView).text = getString(R.string.km)
        }


    }

    /**
     * Builds, but does not show, a date picker that opens on today. onClick calls this, sets the
     * latest selectable date, and shows it, so datePickerDialog must be built here before it is
     * used.
     */
    fun showDatePicker() {
        var datePickerListener =
            DatePickerDialog.OnDateSetListener { view, selectedYear, selectedMonth, selectedDay ->
                val selectedDate = Calendar.getInstance()
                // Only year, month and day are replaced, so the picked Calendar keeps the current
                // time of day.
                selectedDate[selectedYear, selectedMonth] = selectedDay
                val tv_date1 = requireView().findViewById<TextView>(R.id.tv_date1)
                tv_date1.tag = selectedDate
                highlightDateView(tv_date1)
                // The first cell is highlighted first, which loads the picked date from its tag.
                // The five labels are then rebuilt from a clone, so the cell tags count back from
                // the picked date and selectedDate itself stays unchanged.
                updateDateLabels(selectedDate.clone() as Calendar)
            }

        // Only used to set the dialog's starting year, month and day.
        val selectedDate: Calendar = Calendar.getInstance()
        datePickerDialog = DatePickerDialog(
            requireActivity(),
            com.renvaria.virtualrun.R.style.DialogTheme,
            datePickerListener,
            selectedDate[Calendar.YEAR],
            selectedDate[Calendar.MONTH],
            selectedDate[Calendar.DATE]
        )
    }

    /**
     * To check whether sync is in progress or not
     *
     * @return true means sync is in progress and false means no sync is in progress
     */
    override fun isSyncInProgress(): Boolean {
        // Gets the ViewModel scoped to the hosting activity, which is the instance
        // ActivityDashboard shares. The cast throws if this fragment is hosted by any other
        // activity.
        val viewModelActivityDashboard = ViewModelProviders.of(requireActivity() as ActivityDashboard)
            .get(ViewModelActivityDashboard::class.java)

        // A null value or any state other than SYNINCING counts as no sync in progress.
        if (viewModelActivityDashboard.syncStateLiveData.value == SyncState.SYNINCING)
            return true
        return false
    }

    /**
     * Sorts taps by view id into calendar, history, share and, for every other id, date cell. It
     * logs a tap event with its own description before each action.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.calendar_image) {
            var analyticsLog = AnalyticsLog()
            analyticsLog.eventName = FirebaseEventParams.EventName.KH_TAP.value
            analyticsLog.screenName =
                FirebaseEventParams.ScreenName.STEP_CURRENT_DAY_DASHBOARD_SCREEN.value
            analyticsLog.description = FirebaseEventParams.Description.OPEN_CALENDAR.value
            analyticsLog.uiElementName = FirebaseEventParams.UiElementName.STEP_CALENDAR_BUTTON.value
            CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
            // showDatePicker has to run first, because it builds datePickerDialog. Setting maxDate
            // to the current time blocks future dates.
            showDatePicker()
            val view: DatePicker = datePickerDialog.datePicker
            view.maxDate = System.currentTimeMillis()
            datePickerDialog.show()
        } else if (v.id == R.id.ic_history_image) {
            var analyticsLog = AnalyticsLog()
            analyticsLog.eventName = FirebaseEventParams.EventName.KH_TAP.value
            analyticsLog.screenName =
                FirebaseEventParams.ScreenName.STEP_CURRENT_DAY_DASHBOARD_SCREEN.value
            analyticsLog.description =
                FirebaseEventParams.Description.OPEN_STEP_HISTORY_SCREEN.value
            analyticsLog.uiElementName =
                FirebaseEventParams.UiElementName.STEP_HISTORY_BUTTON.value
            CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
            AppNavigator.navigateToFitnessHistory(requireContext())
        } else if (v.id == R.id.share_image) {
            var analyticsLog = AnalyticsLog()
            analyticsLog.eventName = FirebaseEventParams.EventName.KH_TAP.value
            analyticsLog.screenName =
                FirebaseEventParams.ScreenName.STEP_CURRENT_DAY_DASHBOARD_SCREEN.value
            analyticsLog.description = FirebaseEventParams.Description.OPEN_SHARE.value
            analyticsLog.uiElementName = FirebaseEventParams.UiElementName.STEP_SHARE_BUTTON.value
            CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
            share()
        } else {
            // Every remaining id is treated as a date cell and cast to TextView. A listener set on
            // a view that is not a TextView would throw here.
            var analyticsLog = AnalyticsLog()
            analyticsLog.eventName = FirebaseEventParams.EventName.KH_TAP.value
            analyticsLog.screenName =
                FirebaseEventParams.ScreenName.STEP_CURRENT_DAY_DASHBOARD_SCREEN.value
            analyticsLog.description = FirebaseEventParams.Description.OPEN_DAYS_GRAPH.value
            analyticsLog.uiElementName = FirebaseEventParams.UiElementName.DAYS_BUTTON.value
            CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
            responsechange = v.id == R.id.tv_date2
            highlightDateView((v as TextView))
        }
    }

    /**
     * Resets all five cells to the unselected style, marks the tapped cell, then loads hourly and
     * daily data for that cell's date. It does nothing while the fragment is not added.
     */
    fun highlightDateView(view: TextView) {
        run {
            if (isAdded) {
                requireView().findViewById<TextView>(R.id.tv_date1)
                    .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_e02020))
                requireView().findViewById<TextView>(R.id.tv_date2)
                    .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_e02020))
                requireView().findViewById<TextView>(R.id.tv_date3)
                    .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_e02020))
                requireView().findViewById<TextView>(R.id.tv_date4)
                    .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_e02020))
                requireView().findViewById<TextView>(R.id.tv_date5)
                    .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_e02020))

                requireView().findViewById<TextView>(R.id.tv_date1).setBackgroundResource(R.drawable.un_selected_date_steps_temp)
                requireView().findViewById<TextView>(R.id.tv_date2).setBackgroundResource(R.drawable.un_selected_date_steps_temp)
                requireView().findViewById<TextView>(R.id.tv_date3).setBackgroundResource(R.drawable.un_selected_date_steps_temp)
                requireView().findViewById<TextView>(R.id.tv_date4).setBackgroundResource(R.drawable.un_selected_date_steps_temp)
                requireView().findViewById<TextView>(R.id.tv_date5).setBackgroundResource(R.drawable.un_selected_date_steps_temp)
                view.setTextColor(resources.getColor(com.renvaria.sdk.ble.R.color.white))

                view.setBackgroundResource(R.drawable.circle_with_primary_color_solid_temp_steps)
                // A cell with no tag falls back to the current date. selectedCalendar is updated
                // in both branches, so a later empty daily result can still be captioned.
                if (view.tag == null) {
                    val calendar = Calendar.getInstance()
                    viewModel.loadHourlyData(calendar)
                    val calendarDaily = Calendar.getInstance()
                    viewModel.loadDailData(calendarDaily)
                    selectedCalendar = Calendar.getInstance()
                } else {
                    viewModel.loadHourlyData(view.tag as Calendar)
                    viewModel.loadDailData(view.tag as Calendar)
                    selectedCalendar = view.tag as Calendar
                }
            }
        }
    }

    /**
     * Builds the share payload from the text now on screen, not from stored data, so it reflects
     * the most recent daily or live update. Calories and distance get a space and their unit
     * appended.
     */
    fun share() {
        val shareData =
            ShareData()
        shareData.data = (requireView().findViewById(R.id.tv_steps) as TextView).text.toString()
        shareData.cal =
            (requireView().findViewById(R.id.tv_calories) as TextView).text
                .toString() + AppConstants.EMPTY_SPACE.value + resources.getString(
                R.string.cal
            )

        if (distanceInMiles)
            shareData.distance =
                (requireView().findViewById(R.id.tv_distance) as TextView).text
                    .toString() + AppConstants.EMPTY_SPACE.value + resources.getString(
                    R.string.mi_dot
                )
        else
            shareData.distance =
                (requireView().findViewById(R.id.tv_distance) as TextView).text
                    .toString() + AppConstants.EMPTY_SPACE.value + resources.getString(
                    R.string.km
                )
        shareData.graphType = resources.getString(R.string.share_daily)
        // The caption in tv_date, such as "today", "yesterday" or a date range, becomes the shared
        // day, week or month value.
        shareData.dwmValue = (requireView().findViewById<View>(R.id.tv_date) as TextView).text.toString()
        AppNavigator.navigateToShareScreen(
            requireContext(),
            shareData,
            resources.getString(R.string.fitness)
        )
    }

    /**
     * A non-null record fills steps, calories and distance, formatted with the same rounding and
     * unit rules as updateStepsUi, and captions the day. A null record means the selected day has
     * no data: its caption comes from selectedCalendar and all totals are set to 0.
     */
    override fun updateDailyLevelData(dailyWalkData: DailyWalkData?) {
        if (dailyWalkData != null) {
            (requireView().findViewById<View>(R.id.tv_steps) as TextView).setText(
                dailyWalkData.getValue().toString() + ""
            )
            (requireView().findViewById<View>(R.id.tv_calories) as TextView).setText(
                AppUtils.getCaloriesValue(
                    dailyWalkData.getCalories().toDouble()
                )
            )
            val df: DecimalFormat = DecimalFormat("#.##")
            if (SessionManager.getInstance(context)!!.getDeviceType() !=
                getString(R.string.v2_device)
            ) {
                if (SessionManager.getInstance(context)!!.getDeviceType() ==
                    getString(R.string.v7_device)
                )
                    df.setRoundingMode(RoundingMode.FLOOR)
            } else
                df.setRoundingMode(RoundingMode.FLOOR)
            df.setDecimalFormatSymbols(DecimalFormatSymbols(Locale.ENGLISH))

            if (distanceInMiles) {
                (requireView().findViewById<View>(R.id.tv_distance) as TextView).setText(
                    df.format(
                        PayUtils.convertKMToMiles(
                            dailyWalkData.getMeters() / 1000.toDouble()
                        )
                    )
                )
                (requireView().findViewById<View>(R.id.km_text) as TextView).setText(
                    getString(
                        R.string.mi_dot
                    )
                )
            } else {
                (requireView().findViewById<View>(R.id.tv_distance) as TextView).setText(
                    df.format(dailyWalkData.getMeters() / 1000.toDouble())
                )
                (requireView().findViewById<View>(R.id.km_text) as TextView).setText(getString(R.string.km))
            }
            // Keeps the raw metre count as a string and tags the summary as a "Day" entry before
            // asking the ViewModel for the caption text.
            walkData = WalkData(
                dailyWalkData.getValue(),
                AppUtils.getCaloriesValue(dailyWalkData.getCalories().toDouble()),
                dailyWalkData.getMeters().toString() + "",
                dailyWalkData.getmDate()
            ).setType("Day")
            val date: Date
            (requireView().findViewById<View>(R.id.tv_date) as TextView).setVisibility(
                View.VISIBLE
            )
            if (walkData != null) {
                (requireView().findViewById<View>(R.id.tv_date) as TextView).setText(
                    viewModel.loadSelectedDAteRange(walkData!!)
                )
                // The record date is parsed as year-month-day, rendered in the display format, and
                // compared with today's string. On a match the caption becomes "today".
                date = isoDateFormat.parse(dailyWalkData.mDate)
                val todaystr: String = PayUtils.currentDayString()
                if (todaystr == simpleDateFormat.format(date)) {
                    (requireView().findViewById<View>(R.id.tv_date) as TextView).setText(
                        resources.getString(R.string.today)
                    )
                    // Live data replaces the record totals only when today already has steps. For
                    // any other day, the today_time stamp is hidden.
                    if (dailyWalkData.getValue() > 0) {
                        (requireView().findViewById<View>(R.id.today_time) as TextView).setVisibility(
                            View.VISIBLE
                        )
                        updateStepsUi()
                    }

                } else {
                    (requireView().findViewById<View>(R.id.today_time) as TextView).setVisibility(
                        View.GONE
                    )
                }
            } else {
                // Captions the record date as "today", "yesterday" or the full display date,
                // checked in that order.
                date = isoDateFormat.parse(dailyWalkData.mDate)
                val todaystr: String = PayUtils.currentDayString()
                if (todaystr == simpleDateFormat.format(date))
                    (requireView().findViewById<View>(R.id.tv_date) as TextView).setText(
                        resources.getString(
                            R.string.today
                        )
                    )
                else {
                    val prevDay: String = PayUtils.previousDayString()
                    if (prevDay == simpleDateFormat.format(date))
                        (requireView().findViewById<View>(R.id.tv_date) as TextView).setText(
                            resources.getString(
                                R.string.yesterday
                            )
                        )
                    else
                        (requireView().findViewById<View>(R.id.tv_date) as TextView).setText(
                            simpleDateFormat.format(
                                date
                            )
                        )
                }
            }

        } else {
            // This branch needs selectedCalendar, which highlightDateView sets, and throws if it
            // is still null.
            val date: Date
            date = isoDateFormat.parse(PayUtils.getDateFormatValue(selectedCalendar!!))
            val todaystr: String = PayUtils.currentDayString()
            if (todaystr == simpleDateFormat.format(date))
                (requireView().findViewById<View>(R.id.tv_date) as TextView).setText(
                    resources.getString(
                        R.string.today
                    )
                )
            else {
                val prevDay: String = PayUtils.previousDayString()
                if (prevDay == simpleDateFormat.format(date))
                    (requireView().findViewById<View>(R.id.tv_date) as TextView).setText(
                        resources.getString(
                            R.string.yesterday
                        )
                    )
                else
                    (requireView().findViewById<View>(R.id.tv_date) as TextView).setText(
                        simpleDateFormat.format(
                            date
                        )
                    )
            }

            (requireView().findViewById<View>(R.id.tv_steps) as TextView).setText("0")
            (requireView().findViewById<View>(R.id.tv_calories) as TextView).setText("0")
            (requireView().findViewById<View>(R.id.tv_distance) as TextView).setText("0")
            // Even with all values at 0, the unit label still follows the chosen distance unit.
            if (distanceInMiles)
                (requireView().findViewById<View>(R.id.km_text) as TextView).setText(
                    getString(
                        R.string.mi_dot
                    )
                )
            else
                (requireView().findViewById<View>(R.id.km_text) as TextView).setText(getString(R.string.km))
        }
    }

    override fun updateHourlyLevelData(
        barEntries: ArrayList<BarEntry?>?,
        lables: ArrayList<String>?,
        hasData: Boolean
    ) {
        // The chart is drawn only when both the entries and the labels are non-empty. Otherwise
        // the no-data text is shown, and the chart is hidden and cleared so no bars from an
        // earlier day remain.
        if (!AppUtils.isEmpty(barEntries) && !AppUtils.isEmpty(lables)) {
            setGraphValues(barEntries!!, lables!!, hasData)
            (requireView().findViewById<View>(R.id.no_data_tv) as TextView).setVisibility(
                View.GONE
            )
            (requireView().findViewById<View>(R.id.barchart) as BarChart).setVisibility(
                View.VISIBLE
            )
        } else {
            (requireView().findViewById<View>(R.id.no_data_tv) as TextView).setVisibility(
                View.VISIBLE
            )
            (requireView().findViewById<View>(R.id.barchart) as BarChart).setVisibility(
                View.GONE
            )
            (requireView().findViewById<View>(R.id.barchart) as BarChart).clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Creates the fragment with no arguments. All state is set up in onViewCreated.
         */
        fun newInstance(): FragmentSteps {
            return FragmentSteps()
        }
    }
}
