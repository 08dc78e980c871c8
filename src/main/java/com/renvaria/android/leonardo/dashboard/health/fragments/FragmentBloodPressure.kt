/*
 * Shows one day of blood pressure: a row of five day chips, the day's reading with a today,
 * yesterday or date label, and an hourly line chart of systolic and diastolic values.
 * onActivityCreated builds the view model and registers this fragment as its lifecycle owner and
 * callback contract, then setDefaultDateUi fills the chips back from today and selects the newest.
 * Selecting a chip in selectDateView stores selectedDate and requests that day's hourly data, plus
 * either the last measured reading for today or the daily summary for other days. The view model
 * answers through updateDailyLevelData and updateHourlyLevelData, which write the reading text and
 * pass entry lists to setGraphValues.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.android.leonardo.dashboard.SyncState
import com.renvaria.android.leonardo.dashboard.ViewModelActivityDashboard
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractBPDashBoard
import com.renvaria.android.leonardo.dashboard.health.model.BloodPressureData
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentBloodPressureViewModel
import com.renvaria.android.leonardo.probe.LastDataHelper
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.timex.R
import com.renvaria.covedb.bp.entities.EntityDailyBp
import com.renvaria.covedb.bp.entities.EntityHourlyBp
import com.renvaria.coveaccess.livedata.model.LiveHealthDataModel
import com.renvaria.utils.utility.AppUtils
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


class FragmentBloodPressure : Fragment(), View.OnClickListener,
    ContractBPDashBoard {
    /**
     * Pattern that the string from PayUtils.getDateFormatValue is parsed with before the day label
     * is built, in both loadLastBpData and updateDailyLevelData.
     */
    private val dateKeyFormat = AppUtils.getSimpleDateFormat("yyyy-MM-dd")

    /**
     * Days between neighboring chips. daysBetweenDates exposes it.
     */
    private val dayStep = 1
    val daysBetweenDates: Int
        get() = dayStep

    companion object{


        fun newInstance(): FragmentBloodPressure {
            return FragmentBloodPressure()
        }
    }

    /**
     * Assigned only in onActivityCreated; every load request goes through it, so selectDateView
     * and loadLastBpData must not run before that assignment or the lateinit access throws.
     */
    private lateinit var viewModel: FragmentBloodPressureViewModel
    /**
     * Set by onClick to true only when the newest chip (tv_date1) is tapped, and false for any
     * other chip.
     */
    var responsechange = true


    /**
     * Fills the five chips newest first, one dayStep apart, and tags each with its own Calendar.
     * The argument is modified: it ends four days earlier than it started. Example: a calendar on
     * the 2nd gives chips 02, 01, then the last three days of the previous month, since
     * Calendar.add rolls across month ends.
     */
    private fun showDateRange(calendar: Calendar) {
        // Returns early when the fragment is detached, so requireView and resources are not
        // touched.
        if (isAdded == false) {
            return
        }
        val textView1: TextView = requireView().findViewById<View>(R.id.tv_date1) as TextView
        textView1.text =
            String.format(
                Locale.ENGLISH,
                "%02d",
                calendar[Calendar.DAY_OF_MONTH]
            ) // set day of month
        // A clone is stored because the same calendar is moved back a day right after; storing the
        // object itself would leave all five tags on the same, oldest day.
        textView1.tag = calendar.clone()
        calendar.add(Calendar.DAY_OF_MONTH, -dayStep)

        val textView2: TextView = requireView().findViewById<View>(R.id.tv_date2) as TextView
        textView2.text =
            String.format(
                Locale.ENGLISH,
                "%02d",
                calendar[Calendar.DAY_OF_MONTH]
            ) // set day of month
        textView2.tag = calendar.clone()
        calendar.add(Calendar.DAY_OF_MONTH, -dayStep)

        val textView3: TextView = requireView().findViewById<View>(R.id.tv_date3) as TextView
        textView3.text =
            String.format(
                Locale.ENGLISH,
                "%02d",
                calendar[Calendar.DAY_OF_MONTH]
            ) // set day of month
        textView3.tag = calendar.clone()
        calendar.add(Calendar.DAY_OF_MONTH, -dayStep)

        val textView4: TextView? = requireView().findViewById<View>(R.id.tv_date4) as TextView
        textView4!!.text =
            String.format(
                Locale.ENGLISH,
                "%02d",
                calendar[Calendar.DAY_OF_MONTH]
            ) // set day of month
        textView4.tag = calendar.clone()
        calendar.add(Calendar.DAY_OF_MONTH, -dayStep)

        val textView5: TextView? = requireView().findViewById<View>(R.id.tv_date5) as TextView
        textView5!!.text =
            String.format(
                Locale.ENGLISH,
                "%02d",
                calendar[Calendar.DAY_OF_MONTH]
            ) // set day of month
        textView5.tag = calendar.clone()

    }

    /**
     * Builds a fresh picker opened on today. onClick caps its maximum date at the current time
     * before showing it, so future days cannot be picked.
     */
    private fun createDatePickerDialog() {
        val calendar = Calendar.getInstance()

        datePickerDialog = DatePickerDialog(
            activity!!,
            R.style.DialogTheme,
            DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                val selectedCalendar = Calendar.getInstance()
                selectedCalendar[Calendar.YEAR] = year
                selectedCalendar[Calendar.MONTH] = month
                selectedCalendar[Calendar.DAY_OF_MONTH] = day
                // The picked day becomes the newest chip and the four days before it fill the
                // rest; the newest chip is then selected, which loads that day's data.
                showDateRange(selectedCalendar)
                selectDateView(requireView().findViewById<View>(R.id.tv_date1) as TextView)
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
    }

    /**
     * Reads the last measured reading off the main thread, then decides on the main thread what to
     * show. GlobalScope is not tied to the fragment, so the result may arrive after the view is
     * gone; the check after the IO step covers that.
     */
    private fun loadLastBpData() {
        GlobalScope.launch(Dispatchers.Main) {
            var mBloodPressureLiveDataModel: LiveHealthDataModel? = null

            withContext(Dispatchers.IO) {
                if (activity == null) {
                    return@withContext
                }
                val lastDataHelper = LastDataHelper.getInstance(activity!!)
                mBloodPressureLiveDataModel = lastDataHelper.getLastMeasuredData()
            }
            // The fragment may have been detached or lost its view while the IO step ran; touching
            // requireView then would throw.
            if (!isAdded || view == null) {
                return@launch
            }
            if (mBloodPressureLiveDataModel != null && mBloodPressureLiveDataModel!!.bpRecordedDate != null) {
                val systolic: Int = mBloodPressureLiveDataModel!!.bpSystolic
                val diastolic: Int = mBloodPressureLiveDataModel!!.bpDiastolic
                val date: String? = mBloodPressureLiveDataModel!!.bpRecordedDate
                // The recorded date is read as UTC with a literal T separator, so unixDate is an
                // absolute instant; isToday then compares it in the device's time zone.
                val sdf = AppUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                val unixDate = sdf.parse(date!!).time
                var mSubTitle: String? = ""
                if (activity != null) {
                    mSubTitle =
                        PayUtils.getTodayYesterdayStringFromTimeStamp(unixDate, activity!!)
                }
                // A last reading from any earlier day is not shown; the daily summary for today is
                // requested instead, and updateDailyLevelData fills the text when it arrives.
                if (!DateUtils.isToday(unixDate)) {
                    viewModel!!.loadDailyData(Calendar.getInstance())
                    return@launch
                }
                // A zero in either value counts as no reading: the label is built from
                // selectedDate and the reading shows the empty marker.
                if (systolic > 0 && diastolic > 0) {
                    try {
                        (requireView().findViewById<View>(R.id.tv_bp) as TextView).text =
                            "$systolic/$diastolic"
                        (requireView().findViewById<View>(R.id.tv_date) as TextView).text =
                            mSubTitle
                        (requireView().findViewById<View>(R.id.tv_date) as TextView).visibility =
                            View.VISIBLE
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                } else {

                    (requireView().findViewById<View>(R.id.tv_date) as TextView).visibility =
                        View.VISIBLE
                    // selectedDate is set in selectDateView right after this coroutine is
                    // launched; it is only read here after the IO step, by which time the
                    // assignment has run.
                    val date = dateKeyFormat.parse(PayUtils.getDateFormatValue(selectedDate!!))
                    // The chosen day is rendered as day, full month name and year and compared
                    // with PayUtils' strings for today and yesterday to pick the localized word;
                    // otherwise the rendered date itself is shown.
                    if (PayUtils.currentDayString()
                            .equals(simpleDateFormat.format(date))
                    ) {
                        (requireView().findViewById<View>(R.id.tv_date) as TextView)?.text =
                            resources.getString(R.string.today)
                    } else if (PayUtils.previousDayString()
                            .equals(simpleDateFormat.format(date))
                    ) {
                        (requireView().findViewById<View>(R.id.tv_date) as TextView)?.text =
                            resources.getString(R.string.yesterday)
                    } else {
                        (requireView().findViewById<View>(R.id.tv_date) as TextView).text =
                            simpleDateFormat.format(date)
                    }
                    (requireView().findViewById<View>(R.id.tv_bp) as TextView).text =
                        AppConstants.BP_EMPTY.value
                }
            } else {
                // No stored last reading, or one without a recorded date, falls back to today's
                // daily summary.
                viewModel!!.loadDailyData(Calendar.getInstance())
            }
        }
    }


    /**
     * Reads the sync state from the activity-scoped dashboard view model, so the host must be an
     * ActivityDashboard or the cast throws. The comparison is by identity against the SYNINCING
     * constant.
     */
    override fun isSyncInProgress(): Boolean {

        val viewModelActivityDashboard =
            ViewModelProviders.of(activity!! as ActivityDashboard)
                .get(ViewModelActivityDashboard::class.java)

        return viewModelActivityDashboard.syncStateLiveData.value === SyncState.SYNINCING
    }

    /**
     * Order matters here: the view model and simpleDateFormat must exist before setDefaultDateUi,
     * because selecting the first chip triggers loads and the date label code formats with
     * simpleDateFormat.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(
            this,
            ViewModelFactory(requireContext())
        )
            .get<FragmentBloodPressureViewModel>(FragmentBloodPressureViewModel::class.java)
        viewModel.setMLifecycleOwner(this)
        viewModel.setContractBPDashBoard(this)

        // Display pattern used for the day label and for matching PayUtils' today and yesterday
        // strings.
        simpleDateFormat = AppUtils.getSimpleDateFormat("dd MMMM yyyy")
        dateSelectionView = arrayOf( // the date text views
            requireView().findViewById<View>(R.id.tv_date1) as TextView,
            requireView().findViewById<View>(R.id.tv_date2) as TextView,
            requireView().findViewById<View>(R.id.tv_date3) as TextView,
            requireView().findViewById<View>(R.id.tv_date4) as TextView,
            requireView().findViewById<View>(R.id.tv_date5) as TextView
        )
        //setting click listeners
        for (dateSelection in dateSelectionView) {
            dateSelection.setOnClickListener(this)
        }
        // Tags the chips and selects today, which sets selectedDate and starts the first round of
        // loads.
        setDefaultDateUi()
        requireView().findViewById<View>(R.id.calendar_image).setOnClickListener(this) // date picker btn
        requireView().findViewById<View>(R.id.tv_date1).setOnClickListener(this) // the date text views
        requireView().findViewById<View>(R.id.tv_date2).setOnClickListener(this) // the date text views
        requireView().findViewById<View>(R.id.tv_date3).setOnClickListener(this) // the date text views
        requireView().findViewById<View>(R.id.tv_date4).setOnClickListener(this) // the date text views
        requireView().findViewById<View>(R.id.tv_date5).setOnClickListener(this) // the date text views
        requireView().findViewById<View>(R.id.share_image).setOnClickListener(this) // share btn

        requireView().findViewById<View>(R.id.ic_history_image)
            .setOnClickListener(this) // history btn


        (requireView().findViewById<View>(R.id.tv_bp) as TextView).text =
            AppConstants.BP_EMPTY.value



        // Requests today's hourly chart data; the result comes back through updateHourlyLevelData.
        viewModel!!.loadBpHourlyData(Calendar.getInstance())

        loadLastBpData()
    }

    /**
     * Any view that is not the calendar, history or share button is treated as a day chip and cast
     * to TextView, so only TextViews may be registered with this listener beyond those three.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.calendar_image) {
            createDatePickerDialog()
            // A new dialog is created on every tap, so the cap below applies to the dialog about
            // to be shown.
            val datePicker = datePickerDialog!!.datePicker
            datePicker.maxDate = System.currentTimeMillis()
            datePickerDialog!!.show()
        } else if (v.id == R.id.ic_history_image) {
            AppNavigator.navigateToBPHistory(requireContext())
        } else if (v.id == R.id.share_image) {
            share()
        } else {
            responsechange = v.id == R.id.tv_date1
            selectDateView(v as TextView)
        }
    }

    /**
     * Replaced by createDatePickerDialog on each calendar tap; it is unset until the first tap.
     */
    lateinit var  datePickerDialog: DatePickerDialog
    lateinit var simpleDateFormat: SimpleDateFormat
    lateinit var dateSelectionView:Array<View>
    /**
     * Day whose data is shown. It holds the chip's tag object itself, not a copy, and stays null
     * until the first chip selection.
     */
    private var selectedDate: Calendar? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_blood_pressure, container, false)
    }


    /**
     * Shows chips ending today and selects the newest one.
     */
    fun setDefaultDateUi() {
        val calendar = Calendar.getInstance()
        // Writes the calendar's own year, month and day back into it; the time of day is
        // unchanged.
        calendar[calendar[Calendar.YEAR], calendar[Calendar.MONTH]] =
            calendar[Calendar.DAY_OF_MONTH]
        showDateRange(calendar)
        selectDateView(requireView().findViewById<View>(R.id.tv_date1) as TextView)
    }

    /**
     * Plots the hourly values. Entries with y equal to 0 are removed from the caller's lists in
     * place. The removed diastolic zeros are kept in entriesDia and drawn in two transparent
     * series, so those x positions still count toward the chart's data range without visible
     * points.
     */
    fun setGraphValues(
        yValsSys: java.util.ArrayList<Entry>?,
        yValsDia: java.util.ArrayList<Entry>?,
        xVals: java.util.ArrayList<String>?
    ) {
        val lineChart = requireView().findViewById<View>(R.id.linechart) as LineChart
        val entries = ArrayList<Entry>()
        for (entry in yValsSys!!) {
            if (entry.y == 0f) {
                entries.add(entry)
            }
        }
        // The zero systolic entries are only removed, not plotted anywhere.
        yValsSys.removeAll(entries)
        val entriesDia = ArrayList<Entry>()

        for (entry in yValsDia!!) {
            if (entry.y == 0f) {
                entriesDia.add(entry)
            }
        }
        yValsDia.removeAll(entriesDia)

        var systolic = LineDataSet(yValsSys, "Systolic")
        systolic.setCircleColor(resources.getColor(R.color.colorPrimary))
        systolic.setDrawValues(false)
        systolic.valueTextColor = resources.getColor(R.color.text_color_dark)
        systolic.color = resources.getColor(R.color.text_color_dark)
        systolic.highLightColor = resources.getColor(android.R.color.transparent)
        // One colour per entry, primary for all but the last, which gets the grey. Example: three
        // entries give primary, primary, grey. setColors replaces the single colour set above, and
        // the size check avoids index -1 on an empty set.
        if (systolic.entryCount > 0) {
            val circleColor = IntArray(systolic.entryCount)
            for (i in circleColor.indices)
                circleColor[i] = resources.getColor(R.color.colorPrimary)

            circleColor[circleColor.size - 1] =
                resources.getColor(R.color.colorSecondaryGrey)
            systolic.setColors(*circleColor)
        }

        // Transparent series built from the removed diastolic zero entries; tapping one of its
        // points reaches onValueSelected with y equal to 0 and shows the no data message.
        var dummy = LineDataSet(entriesDia, "Systolic")
        dummy.setCircleColor(resources.getColor(android.R.color.transparent))
        dummy.setDrawValues(false)
        dummy.valueTextColor = resources.getColor(R.color.text_color_dark)
        dummy.color = resources.getColor(R.color.text_color_dark)
        dummy.highLightColor = resources.getColor(android.R.color.transparent)
        if (dummy.entryCount > 0) {
            val circleColor = IntArray(dummy.entryCount)
            for (i in circleColor.indices)
                circleColor[i] = resources.getColor(android.R.color.transparent)

            circleColor[circleColor.size - 1] =
                resources.getColor(android.R.color.transparent)
            dummy.setColors(*circleColor)
        }

        var diastolic = LineDataSet(yValsDia, "Diastolic")
        diastolic.setCircleColor(resources.getColor(R.color.colorSecondaryGrey))
        diastolic.setDrawValues(false)
        diastolic.valueTextColor = resources.getColor(R.color.text_color_dark)
        diastolic.color = resources.getColor(R.color.text_color_dark)
        diastolic.highLightColor = resources.getColor(android.R.color.transparent)
        if (diastolic.entryCount > 0) {
            val circleColor = IntArray(diastolic.entryCount)
            for (i in circleColor.indices)
                circleColor[i] = resources.getColor(R.color.colorSecondaryGrey)

            circleColor[circleColor.size - 1] =
                resources.getColor(R.color.colorSecondaryGrey)
            diastolic.setColors(*circleColor)
        }

        // Second transparent series over the same zero entries, labelled Diastolic.
        var dummy1 = LineDataSet(entriesDia, "Diastolic")
        dummy1.setCircleColor(resources.getColor(android.R.color.transparent))
        dummy1.setDrawValues(false)
        dummy1.valueTextColor = resources.getColor(R.color.text_color_dark)
        dummy1.color = resources.getColor(R.color.text_color_dark)
        dummy1.highLightColor = resources.getColor(android.R.color.transparent)
        if (dummy1.entryCount > 0) {
            val circleColor = IntArray(dummy1.entryCount)
            for (i in circleColor.indices)
                circleColor[i] = resources.getColor(android.R.color.transparent)

            circleColor[circleColor.size - 1] =
                resources.getColor(android.R.color.transparent)
            dummy1.setColors(*circleColor)
        }

        val lineData = LineData(systolic, diastolic, dummy, dummy1)
        // IndexAxisValueFormatter labels x value i with xVals[i], so entry x values are expected
        // to be indexes into the label list.
        lineChart.xAxis.valueFormatter = IndexAxisValueFormatter(xVals)
        lineData.setDrawValues(false)
        lineChart.data = lineData
        lineChart.setDrawGridBackground(false)
        lineChart.setScaleEnabled(false)

        lineChart.description = Description().apply { text = "" }
        lineData.setValueTextColor(resources.getColor(R.color.text_color_dark))
        lineChart.getPaint(Chart.PAINT_INFO)
            .setColor(resources.getColor(R.color.fitness_chart_colour)) // set the color
        lineChart.setBackgroundColor(resources.getColor(R.color.background_color_light))
        lineChart.setDrawBorders(false)
        lineChart.setAutoScaleMinMaxEnabled(false)
        val yAxis = lineChart.axisLeft
        // The left axis is fixed from 0 to 280, with auto scaling off, so every day's chart shares
        // one scale.
        yAxis.axisMaximum = 280f
        yAxis.isEnabled = true
        // Dashed reference line at 120 on the left axis, with an empty label.
        val ll_systolic = LimitLine(120f, "")
        ll_systolic.lineWidth = 0.25f
        ll_systolic.enableDashedLine(10f, 20f, 0f)
        ll_systolic.lineColor = ContextCompat.getColor(
            requireContext(),
            R.color.systoic_graph_line_solor_limitline
        )
        ll_systolic.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        ll_systolic.textColor = ContextCompat.getColor(
            requireContext(), R.color.systoic_graph_line_solor_limitline
        )
        yAxis.addLimitLine(ll_systolic)
        // Dashed reference line at 80 on the left axis, with an empty label.
        val ll_diasystolic = LimitLine(80f, "")
        ll_diasystolic.lineWidth = 0.25f
        ll_diasystolic.enableDashedLine(10f, 20f, 0f)
        ll_diasystolic.lineColor = ContextCompat.getColor(
            requireContext(),
            R.color.diastolic_graph_line_solor_limitline
        )
        ll_diasystolic.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        ll_diasystolic.textColor = ContextCompat.getColor(
            requireContext(), R.color.diastolic_graph_line_solor_limitline
        )
        yAxis.addLimitLine(ll_diasystolic)
        yAxis.setDrawAxisLine(true)
        yAxis.setDrawGridLines(false)
        yAxis.axisLineColor = resources.getColor(R.color.text_color_dark)
        lineChart.axisRight.isEnabled = true
        val xAxis = lineChart.xAxis
        xAxis.isEnabled = true
        xAxis.isGranularityEnabled = true
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.labelCount = 5
        xAxis.axisLineColor = resources.getColor(R.color.text_color_dark)
        lineChart.axisLeft.setStartAtZero(true)
        lineChart.axisRight.setStartAtZero(true)
        lineChart.axisLeft.textColor = resources.getColor(R.color.text_color_dark)
        lineChart.xAxis.textColor = resources.getColor(R.color.text_color_dark)
        lineChart.legend.textColor = resources.getColor(R.color.text_color_dark)

        //Custom Legends
        val legend = lineChart.legend
        // The legend is hidden; the custom systolic and diastolic entries are set on it but not
        // drawn while it stays disabled.
        legend.isEnabled = false
        val legendEntry = LegendEntry()
        legendEntry.label = "Systolic BP"
        legendEntry.formColor = resources.getColor(R.color.colorPrimary)
        val legendEntry1 = LegendEntry()
        legendEntry1.label = "Diastolic BP"
        legendEntry1.formColor = resources.getColor(R.color.colorSecondaryGrey)
        legend.setEntries(listOf(legendEntry, legendEntry1).toMutableList())
        legend.xEntrySpace = 70f
        //Animate the Chart in y direction in 2s
        lineChart.animateY(2000)
        // Keeps at least five x units in view.
        lineChart.setVisibleXRangeMinimum(5f)
        lineChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {

            // Positive points carrying an EntityHourlyBp show that entity's systolic/diastolic
            // with the mmHg unit; the text comes from the entity, not from the tapped y. Zero or
            // negative points show no data, and positive points with any other data show nothing.
            override fun onValueSelected(e: Entry, h: Highlight) {
                if (e.y.toInt() > 0) {
                    if (e.data is EntityHourlyBp) {
                        val mBloodPressure = e.data as EntityHourlyBp
                        Toast.makeText(
                            activity,
                            mBloodPressure.systolicBp.toString() + "/" + mBloodPressure.diastolicBp + " " + getString(
                                R.string.mmhg
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.no_data), Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onNothingSelected() {

            }
        })

        lineChart.isClickable = true
        // The right axis is disabled here even though it was enabled earlier, so the last setting
        // wins when the chart is drawn.
        lineChart.axisRight.isEnabled = false
        // Redraws the chart with the new data and settings.
        lineChart.invalidate()
    }

    /**
     * Shares exactly what is on screen: the reading text (which may be the empty marker) and the
     * current date label, tagged as a daily graph.
     */
    fun share() {
        val textView = requireView().findViewById<View>(R.id.tv_bp) as TextView
        val shareData = ShareData()
        shareData.data = textView.text.toString()
        shareData.graphType = resources.getString(R.string.share_daily)
        shareData.dwmValue = (requireView().findViewById<View>(R.id.tv_date) as TextView).text.toString()
        AppNavigator.navigateToShareScreen(requireContext(), shareData,
            resources.getString(R.string.blood_pressure))
    }

    /**
     * Callback from the view model with a day's summary. It returns if the view is gone, since
     * callbacks can arrive after onDestroyView. A missing summary, or zero in either value, is
     * shown as the empty marker with the date label built from selectedDate.
     */
    override fun updateDailyLevelData(mEntityDailyBp: EntityDailyBp?) {
        if (view == null) return
        if (mEntityDailyBp != null && mEntityDailyBp.systolicBp > 0 && mEntityDailyBp.diastolicBp > 0)
         {
            (requireView().findViewById<View>(R.id.tv_bp) as TextView).text =
                mEntityDailyBp.systolicBp.toString() + "/" + mEntityDailyBp.diastolicBp
            // Built from the summary and typed as a day value; it is not passed on anywhere in
            // this method.
            val bloodPressureData = BloodPressureData(
                mEntityDailyBp.getSystolicBp(),
                mEntityDailyBp.diastolicBp,
                mEntityDailyBp.date
            ).setType(AppConstants.DAY.value)
            (requireView().findViewById<View>(R.id.tv_date) as TextView).text =
                PayUtils.getTodayYesterdayDate(
                    activity?.getBaseContext(),
                    AppConstants.DAY.toString(),
                    mEntityDailyBp.date
                )
            (requireView().findViewById<View>(R.id.tv_date) as TextView).visibility = View.VISIBLE
        } else {
            (requireView().findViewById<View>(R.id.tv_date) as TextView).visibility = View.VISIBLE
            // Same label rule as in loadLastBpData: today's or yesterday's word when the chosen
            // day matches PayUtils' strings, otherwise the formatted date.
            val date = dateKeyFormat.parse(PayUtils.getDateFormatValue(selectedDate!!))
            if (PayUtils.currentDayString()
                    .equals(simpleDateFormat.format(date))
            ) {
                (requireView().findViewById<View>(R.id.tv_date) as TextView).text =
                    resources.getString(R.string.today)
            } else if (PayUtils.previousDayString()
                    .equals(simpleDateFormat.format(date))
            ) {
                (requireView().findViewById<View>(R.id.tv_date) as TextView).text =
                    resources.getString(R.string.yesterday)
            } else {
                (requireView().findViewById<View>(R.id.tv_date) as TextView).text =
                    simpleDateFormat.format(date)
            }
            (requireView().findViewById<View>(R.id.tv_bp) as TextView).text =
                AppConstants.BP_EMPTY.value
        }
    }

    /**
     * Callback from the view model with hourly entries. A null systolic list hides the chart and
     * shows the no data text. A non-null one shows the chart and plots both lists, so a non-null
     * systolic list needs a non-null diastolic list as well.
     */
    override fun updateHourlyLevelData(
        mEntitySys: ArrayList<Entry>?,
        mEntityDia: ArrayList<Entry>?,
        hourlyForLabel: java.util.ArrayList<String>?
    ) {
        if (view == null) return
        if (mEntitySys != null) {
            (requireView().findViewById<View>(R.id.linechart) as LineChart).visibility =
                View.VISIBLE
            (requireView().findViewById<View>(R.id.no_data_tv) as TextView).visibility =
                View.GONE
            setGraphValues(mEntitySys, mEntityDia, hourlyForLabel)
        } else {
            (requireView().findViewById<View>(R.id.linechart) as LineChart).visibility = View.GONE
            (requireView().findViewById<View>(R.id.no_data_tv) as TextView).visibility =
                View.VISIBLE
        }
    }


    /**
     * Marks one chip as selected and loads its day. All five chips are first reset to primary text
     * on the unselected background, then the clicked one gets white text on the solid circle. The
     * chip's tag Calendar decides what is loaded.
     */
    private fun selectDateView(clickedDateView: TextView) {
        if (isAdded == false) {
            return
        }
        (requireView().findViewById<View>(R.id.tv_date1) as TextView).setTextColor(
            resources.getColor(
                R.color.colorPrimary
            )
        )// reset all dates color
        (requireView().findViewById<View>(R.id.tv_date2) as TextView).setTextColor(
            resources.getColor(
                R.color.colorPrimary
            )
        )// reset all dates color
        (requireView().findViewById<View>(R.id.tv_date3) as TextView).setTextColor(
            resources.getColor(
                R.color.colorPrimary
            )
        )// reset all dates color
        (requireView().findViewById<View>(R.id.tv_date4) as TextView).setTextColor(
            resources.getColor(
                R.color.colorPrimary
            )
        )// reset all dates color
        (requireView().findViewById<View>(R.id.tv_date5) as TextView).setTextColor(
            resources.getColor(
                R.color.colorPrimary
            )
        )// reset all dates color
        (requireView().findViewById<View>(R.id.tv_date1) as TextView).setBackgroundResource(R.drawable.un_selected_date)
        (requireView().findViewById<View>(R.id.tv_date2) as TextView).setBackgroundResource(R.drawable.un_selected_date)
        (requireView().findViewById<View>(R.id.tv_date3) as TextView).setBackgroundResource(R.drawable.un_selected_date)
        (requireView().findViewById<View>(R.id.tv_date4) as TextView).setBackgroundResource(R.drawable.un_selected_date)
        (requireView().findViewById<View>(R.id.tv_date5) as TextView).setBackgroundResource(R.drawable.un_selected_date)
        clickedDateView.setTextColor(resources.getColor(R.color.white)) // selected date to be white
        clickedDateView.setBackgroundResource(R.drawable.circle_with_primary_color_solid)// set circle background to selected date

        // An untagged chip falls back to today, loading today's hourly data and last reading.
        if (clickedDateView.getTag() == null) {
            viewModel!!.loadBpHourlyData(Calendar.getInstance())
            loadLastBpData()
            selectedDate = Calendar.getInstance()
        } else
        {
            // For today the last measured reading is tried first; loadLastBpData itself requests
            // today's daily summary when that reading is missing or from another day.
            if (DateUtils.isToday(
                    (clickedDateView.getTag() as Calendar).timeInMillis
                )
            ) {
                loadLastBpData()
            } else {
                viewModel!!.loadDailyData(clickedDateView.getTag() as Calendar)
            }
            // Hourly data is requested for every tagged chip, today included.
            viewModel!!.loadBpHourlyData(clickedDateView.getTag() as Calendar)
            selectedDate = clickedDateView.getTag() as Calendar
        }

    }

    /**
     * Does nothing beyond super; coroutines from loadLastBpData and view model callbacks can still
     * finish afterwards and rely on their own isAdded and view checks.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
