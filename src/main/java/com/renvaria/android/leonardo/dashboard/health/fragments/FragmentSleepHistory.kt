/*
 * Shows a sleep history screen: a bar chart of deep, light and awake minutes per day, week or
 * month, three duration read-outs, a chart of last night's sleep stages, and a share action.
 * FragmentSleepHistoryViewModel does the loading. The fragment registers itself as the view
 * model's ContractFragmentSleepHistory in onViewCreated and gets results back through onDataLoaded
 * and displaySelectedDateRange. onDataLoaded draws the bars with setGraphValues and fills the
 * read-outs from the newest entry with showSleepData, which runs again whenever a bar is tapped.
 * The range buttons set rangeMode and switch the view model's range, and share later reads
 * rangeMode and the on-screen text back to build a ShareData.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.leonardo.dashboard.health.activities.ActivitySleepHistory
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentSleepHistory
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.health.model.SleepData
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentSleepHistoryViewModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.CustomBarChartRender
import com.renvaria.android.leonardo.utils.GraphsUtility
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseFragment
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams
import com.renvaria.android.timex.R
import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight
import com.renvaria.utils.utility.AppUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Implements View.OnClickListener so one onClick handles all five buttons, and
 * ContractFragmentSleepHistory so the view model can push data and range text into it.
 */
class FragmentSleepHistory : BaseFragment(), View.OnClickListener,
    ContractFragmentSleepHistory {
    /**
     * Set only when the host is an ActivitySleepHistory. The back button checks isInitialized
     * before using it, but share passes it to AppNavigator directly, so sharing needs that host.
     */
    lateinit var mActivity: ActivitySleepHistory
    /**
     * Holds one of the codes dayRange, weekRange or monthRange. onClick writes it, and share reads
     * it to pick the graph type label and the target hours.
     */
    var rangeMode: Int = 0
    /**
     * The three range codes 0, 1 and 2 are only ever compared with rangeMode inside this class.
     */
    private val dayRange: Int = 0
    private val weekRange: Int = 1
    private val monthRange: Int = 2
    lateinit var viewModel: FragmentSleepHistoryViewModel
    /**
     * Bound to the Looper of the thread that constructs the fragment; onViewCreated uses it for a
     * delayed second selection of the day range.
     */
    private val handler = Handler()


    /**
     * Captures the host only when it is ActivitySleepHistory; with any other host, mActivity stays
     * uninitialized.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActivitySleepHistory) {
            mActivity = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_sleep_history, container, false)
    }

    /**
     * Formats left-axis values as hours with at most one decimal place.
     */
    inner class HoursFormattor(mValues: List<BarEntry>) :
        IAxisValueFormatter {


        var formatDecimal = DecimalFormat("#.#")

        override fun getFormattedValue(value: Float, axis: AxisBase): String {


            // The symbols are reset to English on every call, so the decimal separator is a point
            // whatever the device locale. With pattern #.#, 7.5 becomes "7.5 hr" and 8.0 becomes
            // "8 hr", since the optional digit drops a trailing zero.
            formatDecimal.decimalFormatSymbols = DecimalFormatSymbols(Locale.ENGLISH)

            return formatDecimal.format(value) + " hr"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The ViewModel is scoped to this fragment, and ViewModelFactory supplies the context it
        // is built with.
        viewModel = ViewModelProviders.of(this, ViewModelFactory(requireContext())).get(
            FragmentSleepHistoryViewModel::class.java)
        // The lifecycle owner and the callback contract are set before computeDataFromDb, so any
        // result it delivers has a fragment to reach.
        viewModel.mLifecycleOwner = this
        viewModel.contractFragmentSleepHistory = this

        viewModel.computeDataFromDb()

        // Day range is the default; the performClick below sets it again through onClick.
        rangeMode = dayRange

        // All five buttons share onClick, which branches on the view id.
        requireView().findViewById<TextView>(R.id.days_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.weeks_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.months_tv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.share_iv).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.back).setOnClickListener(this)

        // Selecting the day range through performClick runs the full onClick path: a tap analytics
        // event, highlighting, selectDayView and the single-day captions.
        requireView().findViewById<TextView>(R.id.days_tv).performClick()

        // Any runnable left pending from an earlier view is dropped first, so only the one posted
        // below waits to run.
        handler.removeCallbacksAndMessages(null)
        // After 500 ms the day button is clicked again, which repeats the whole day branch of
        // onClick, including its analytics event.
        handler.postDelayed(Runnable {
            // the screen may have been left in the meantime
            this.view?.findViewById<TextView>(R.id.days_tv)?.performClick()
        }, 500)

        // All three value fields start with the deepsleep_spannable template filled with zero and
        // zero, and keep it until onDataLoaded or showSleepData replaces it.
        requireView().findViewById<TextView>(R.id.deep_sleep_value)
            .setText(
                Html.fromHtml(
                    String.format(
                        Locale.ENGLISH, getString(R.string.deepsleep_spannable),
                        0, 0
                    )
                ), TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.light_sleep_value)
            .setText(
                Html.fromHtml(
                    String.format(
                        Locale.ENGLISH, getString(R.string.deepsleep_spannable),
                        0, 0
                    )
                ), TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.awake_value)
            .setText(
                Html.fromHtml(
                    String.format(
                        Locale.ENGLISH, getString(R.string.deepsleep_spannable),
                        0, 0
                    )
                ), TextView.BufferType.SPANNABLE
            )


        //Firebase event
        val event: AnalyticsLog = AnalyticsLog()
        // The open event records the previous screen name before PREVIOUS_SCREEN_NAME is
        // overwritten below with this screen. The next screen then logs this one as its
        // predecessor; swapping the two steps would log this screen as its own predecessor.
        event.eventName = FirebaseEventParams.EventName.KH_OPEN.value

        event.setPreviousScreenName(FirebaseConstants.PREVIOUS_SCREEN_NAME.getValue())
        event.setScreenName(FirebaseEventParams.ScreenName.SLEEP_HISTORY_SCREEN.getValue())


        CoveAnalyticsManager.getInstance().logEvent(event)
        FirebaseConstants.PREVIOUS_SCREEN_NAME.setValue(FirebaseEventParams.ScreenName.SLEEP_HISTORY_SCREEN.value)

    }


    /**
     * Called through the contract. Writes the view model's range text to date_tv, which share
     * later reads back as dwmValue and uses to pick a month's target.
     */
    override fun displaySelectedDateRange(dwmValue: String?) {
        requireView().findViewById<TextView>(R.id.date_tv).text = dwmValue
    }


    /**
     * Each branch logs a KH_TAP event with its own description and element name before acting.
     */
    override fun onClick(v: View) {

        if (v.id == R.id.days_tv) {

            //Firebase event
            val event = AnalyticsLog()
            event.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
            event.setScreenName(FirebaseEventParams.ScreenName.SLEEP_HISTORY_SCREEN.value)
            event.setDescription(FirebaseEventParams.Description.OPEN_DAY_GRAPH.value)
            event.setUiElementName(FirebaseEventParams.UiElementName.DAY_BUTTON.value)
            CoveAnalyticsManager.getInstance().logEvent(event)

            // Day mode shows a single entry's values, so updateText(false) restores the plain
            // caption wording.
            rangeMode = dayRange
            highlightRangeView(requireView().findViewById<TextView>(R.id.days_tv))
            viewModel.selectDayView()
            updateText(false)

        } else if (v.id == R.id.weeks_tv) {
            //Firebase event
            val event = AnalyticsLog()
            event.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
            event.setScreenName(FirebaseEventParams.ScreenName.SLEEP_HISTORY_SCREEN.value)
            event.setDescription(FirebaseEventParams.Description.OPEN_WEEK_GRAPH.value)
            event.setUiElementName(FirebaseEventParams.UiElementName.WEEK_BUTTON.value)
            CoveAnalyticsManager.getInstance().logEvent(event)


            // Week and month modes switch the captions to their average wording before asking the
            // view model for the new range.
            rangeMode = weekRange
            highlightRangeView(requireView().findViewById<TextView>(R.id.weeks_tv))
            updateText(true)
            viewModel.selectWeeklyView()

        } else if (v.id == R.id.months_tv) {
            //Firebase event
            val event = AnalyticsLog()
            event.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
            event.setScreenName(FirebaseEventParams.ScreenName.SLEEP_HISTORY_SCREEN.value)
            event.setDescription(FirebaseEventParams.Description.OPEN_MONTH_GRAPH.value)
            event.setUiElementName(FirebaseEventParams.UiElementName.MONTH_BUTTON.value)
            CoveAnalyticsManager.getInstance().logEvent(event)

            rangeMode = monthRange
            highlightRangeView(requireView().findViewById<TextView>(R.id.months_tv))
            updateText(true)
            viewModel.selectMonthlyView()

        } else if (v.id == R.id.back) {
            //Firebase event
            val event = AnalyticsLog()
            event.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
            event.setScreenName(FirebaseEventParams.ScreenName.SLEEP_HISTORY_SCREEN.value)
            event.setDescription(FirebaseEventParams.Description.OPEN_SLEEP_CURRENT_DAY_DASHBOARD_SCREEN.value)
            event.setUiElementName(FirebaseEventParams.UiElementName.BACK_BUTTON.value)
            CoveAnalyticsManager.getInstance().logEvent(event)

            // finish is called only when onAttach captured mActivity and the activity is not
            // already finishing.
            if (this::mActivity.isInitialized) {
                if (!mActivity.isFinishing) {
                    mActivity.finish()
                }
            }

        } else if (v.id == com.renvaria.android.ocr.R.id.share_iv) {
            //Firebase event
            val event = AnalyticsLog()
            event.setEventName(FirebaseEventParams.EventName.KH_TAP.value)
            event.setScreenName(FirebaseEventParams.ScreenName.SLEEP_HISTORY_SCREEN.value)
            event.setDescription(FirebaseEventParams.Description.OPEN_SHARE.value)
            event.setUiElementName(FirebaseEventParams.UiElementName.SLEEP_HISTORY_SHARE_BUTTON.value)
            CoveAnalyticsManager.getInstance().logEvent(event)

            // share builds its data from what is on screen, so it reflects whichever range and bar
            // were shown last.
            share()
        }
    }

    /**
     * Parses the string resources array1 to array3, in that order, into ARGB color ints.
     * Color.parseColor throws IllegalArgumentException if a string is not a valid color.
     */
    fun getColors(): IntArray {


        val bar1 = resources.getString(R.string.array1)
        val bar2 = resources.getString(R.string.array2)
        val bar3 = resources.getString(R.string.array3)

        var colors: Array<String> = arrayOf(bar1, bar2, bar3)

        var intColors = IntArray(3)

        for ((index, value) in colors.withIndex()) {

            intColors[index] = Color.parseColor(value)
        }


        return intColors
    }


    /**
     * Contract callback carrying one bar entry per period and the matching x-axis labels. When
     * AppUtils.isEmpty says the list has entries, the chart is shown and the read-outs come from
     * its last entry. Otherwise the chart is hidden, no_data_tv is shown and zero durations are
     * written.
     */
    override fun onDataLoaded(dataSet: ArrayList<BarEntry>?, labels: ArrayList<String>?) {

        if (!AppUtils.isEmpty(dataSet)) {
            // The last entry is the newest period, so its SleepData drives the read-outs. labels
            // must be non-null on this path or the !! throws.
            val lastDayEntry: BarEntry = dataSet!!.get(dataSet.size - 1)
            val data = lastDayEntry.getData()

            // setGraphValues below casts the last entry's data to SleepData without this check, so
            // it needs that type regardless.
            if (data is SleepData) {
                showSleepData(data)
            }
            setGraphValues(dataSet, labels!!)
            requireView().findViewById<BarChart>(R.id.barchart).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.no_data_tv).setVisibility(View.GONE)
        } else {
            requireView().findViewById<BarChart>(R.id.barchart).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.no_data_tv).setVisibility(View.VISIBLE)

            // The zero durations get the same styling as showSleepData output: in "0hr 0min", hr
            // at 1 to 3 and min at 5 to 8 are shrunk to 70 percent.
            val duration = String.format(
                Locale.ENGLISH, "%dhr %dmin",
                0, 0
            )

            val spannable = SpannableString(duration)
            spannable.setSpan(
                RelativeSizeSpan(0.7f),
                duration.indexOf("hr", 0, false),
                duration.indexOf("hr", 0, false) + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                RelativeSizeSpan(0.7f),
                duration.indexOf("min", 0, false),
                duration.indexOf("min", 0, false) + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )



            requireView().findViewById<TextView>(R.id.deep_sleep_value)
                .setText(spannable)

            val lightDuration = String.format(
                Locale.ENGLISH, "%dhr %dmin",
                0, 0
            )

            val spannable2 = SpannableString(lightDuration)
            spannable2.setSpan(
                RelativeSizeSpan(0.7f),
                lightDuration.indexOf("hr", 0, false),
                lightDuration.indexOf("hr", 0, false) + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable2.setSpan(
                RelativeSizeSpan(0.7f),
                lightDuration.indexOf("min", 0, false),
                lightDuration.indexOf("min", 0, false) + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )



            requireView().findViewById<TextView>(R.id.light_sleep_value)
                .setText(spannable2)

            val awakeDuration = String.format(
                Locale.ENGLISH, "%dhr %dmin",
                0, 0
            )

            val spannable3 = SpannableString(awakeDuration)
            spannable3.setSpan(
                RelativeSizeSpan(0.7f),
                awakeDuration.indexOf("hr", 0, false),
                awakeDuration.indexOf("hr", 0, false) + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable3.setSpan(
                RelativeSizeSpan(0.7f),
                awakeDuration.indexOf("min", 0, false),
                awakeDuration.indexOf("min", 0, false) + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            requireView().findViewById<TextView>(R.id.awake_value)
                .setText(spannable3)

        }
    }

    /**
     * Fills the three read-outs from one SleepData, which is either the newest entry after loading
     * or a tapped bar, and asks the view model to load that entry's date range.
     */
    fun showSleepData(sleepData: SleepData) {
        viewModel.loadSelectedDAteRange(sleepData)


        // Values are treated as minutes and truncated to Int before being split into hours and
        // minutes: 450.9 becomes 450, which shows as 7hr 30min.
        val duration_deep_hour = (sleepData.getDeep_sleep().toInt()) / 60
        val duration_deep_minutes = (sleepData.getDeep_sleep().toInt()) % 60

        val duration_light_hour = (sleepData.getLight_sleep().toInt()) / 60
        val duration_light_minutes = (sleepData.getLight_sleep().toInt()) % 60

        val duration_awake_hour = (sleepData.getAwake().toInt()) / 60
        val duration_awake_minutes = (sleepData.getAwake().toInt()) % 60

        val duration = String.format(
            Locale.ENGLISH, "%dhr %dmin",
            duration_deep_hour, duration_deep_minutes
        )

        val spannable = SpannableString(duration)
        // The unit words are shrunk to 70 percent. In "7hr 30min", hr spans 1 to 3 and min spans 6
        // to 9; the digits contain no letters, so the first indexOf match is always the unit.
        spannable.setSpan(
            RelativeSizeSpan(0.7f),
            duration.indexOf("hr", 0, false),
            duration.indexOf("hr", 0, false) + 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            RelativeSizeSpan(0.7f),
            duration.indexOf("min", 0, false),
            duration.indexOf("min", 0, false) + 3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )



        requireView().findViewById<TextView>(R.id.deep_sleep_value)
            .setText(spannable)

        val lightDuration = String.format(
            Locale.ENGLISH, "%dhr %dmin",
            duration_light_hour, duration_light_minutes
        )

        val spannable2 = SpannableString(lightDuration)
        spannable2.setSpan(
            RelativeSizeSpan(0.7f),
            lightDuration.indexOf("hr", 0, false),
            lightDuration.indexOf("hr", 0, false) + 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable2.setSpan(
            RelativeSizeSpan(0.7f),
            lightDuration.indexOf("min", 0, false),
            lightDuration.indexOf("min", 0, false) + 3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )



        requireView().findViewById<TextView>(R.id.light_sleep_value)
            .setText(spannable2)


        val awakeDuration = String.format(
            Locale.ENGLISH, "%dhr %dmin",
            duration_awake_hour, duration_awake_minutes
        )

        val spannable3 = SpannableString(awakeDuration)
        spannable3.setSpan(
            RelativeSizeSpan(0.7f),
            awakeDuration.indexOf("hr", 0, false),
            awakeDuration.indexOf("hr", 0, false) + 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable3.setSpan(
            RelativeSizeSpan(0.7f),
            awakeDuration.indexOf("min", 0, false),
            awakeDuration.indexOf("min", 0, false) + 3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().findViewById<TextView>(R.id.awake_value)
            .setText(spannable3)


        // The last-night chart is shown only when this entry carries stage models; otherwise its
        // whole layout is hidden.
        if (!AppUtils.isEmpty(sleepData.getSleepDataModelForLastNights())) {
            requireView().findViewById<ConstraintLayout>(R.id.last_night_sleep_history_layout)
                .setVisibility(View.VISIBLE)
            updateHourlyLevelData(sleepData.getSleepDataModelForLastNights())
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.last_night_sleep_history_layout)
                .setVisibility(View.GONE)
        }


        val sleepDataCopy = SleepData(
            sleepData.getDeep_sleep(),
            sleepData.getLight_sleep(),
            sleepData.getAwake(),
            sleepData.getDwmValue()
        )

        sleepDataCopy.setType(sleepData.getType()!!)

    }

    /**
     * Builds and styles the bar chart from the entries. The labels go to an
     * IndexAxisValueFormatter, so x index i shows labels[i].
     */
    fun setGraphValues(
        baredataSet: List<BarEntry>, labels: ArrayList<String>?
    ) {

        // The newest entry's SleepData is cast without a check; it later decides the zero-total
        // case.
        val lastDayEntry = baredataSet.get(baredataSet.size - 1)
        val data = lastDayEntry.getData()

        val sleepData = data as SleepData

        var barDataSet: BarDataSet? = null


        // The empty data set label has no visible effect because the legend is disabled further
        // down.
        barDataSet = BarDataSet(baredataSet, AppConstants.EMPTY_STRING.value)

        barDataSet!!.setDrawValues(false)


        /** Set Bar Shadow Color  */
        barDataSet!!.setBarShadowColor(
            resources.getColor(com.renvaria.virtualrun.R.color.background_color_light)
        )

        /** Set Statistics Text Color  */
        barDataSet.setValueTextColor(resources.getColor(com.renvaria.virtualrun.R.color.text_color_light))

        barDataSet.setColor(resources.getColor(com.renvaria.virtualrun.R.color.background_color_light))
        barDataSet.setHighLightColor(resources.getColor(com.renvaria.virtualrun.R.color.text_color_light))

        // Every slot gets color_402d83, including the last one, which is set again after the loop.
        // setColors then replaces the single color set above.
        if (barDataSet.entryCount > 0) {

            var barColors: IntArray? = null
            barColors = IntArray(barDataSet.entryCount)
            var i = 0
            while (i < barColors.size) {
                barColors[i] =
                    resources.getColor(com.renvaria.virtualrun.R.color.color_402d83)
                i++
            }

            barColors[barColors.size - 1] =
                resources.getColor(com.renvaria.virtualrun.R.color.color_402d83)



            barDataSet.setColors(*barColors)

        }


        // Bar width is in x-axis units, so each bar fills 40 percent of the gap between
        // neighbouring indices.
        val barData = BarData(barDataSet)
        barData.setBarWidth(0.4f)
        barData.setDrawValues(false)

        /** Set Graph Labels  */
        requireView().findViewById<BarChart>(R.id.barchart).getXAxis()
            .setValueFormatter(IndexAxisValueFormatter(labels))
        requireView().findViewById<BarChart>(R.id.barchart).setDrawMarkers(true)


        // setFitBars pads the x range by half a bar width on each side, so the edge bars are not
        // clipped.
        requireView().findViewById<BarChart>(R.id.barchart).setData(barData)
        requireView().findViewById<BarChart>(R.id.barchart).setFitBars(true)

        requireView().findViewById<BarChart>(R.id.barchart).setDrawValueAboveBar(false)
        requireView().findViewById<BarChart>(R.id.barchart).setDrawGridBackground(false)
        requireView().findViewById<BarChart>(R.id.barchart).setScaleEnabled(false)

        /**
         * Hide Graph Description
         */

        val description = Description()
        description.text = ""
        requireView().findViewById<BarChart>(R.id.barchart).setDescription(description)


        /** Set Statistics Text Color  */
        barData.setValueTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_402d83))

        /** Set Info Text Color  */
        val mTfLight: Paint? = requireView().findViewById<BarChart>(R.id.barchart).getPaint(Chart.PAINT_INFO)
        // The PAINT_INFO paint draws the chart's info text, such as its no-data message. The !!
        // requires the chart to return one.
        mTfLight!!.color = resources.getColor(com.renvaria.virtualrun.R.color.color_402d83)

        /** Set Chart Background Color  */
        requireView().findViewById<BarChart>(R.id.barchart)
            .setBackgroundColor(resources.getColor(R.color.white_color))

        /** Hide X-Y Borders  */
        requireView().findViewById<BarChart>(R.id.barchart).setDrawBorders(false)

        requireView().findViewById<BarChart>(R.id.barchart)
            .setAutoScaleMinMaxEnabled(false)


        /** Set Y Axis Values  */
        val leftAxis = requireView().findViewById<BarChart>(R.id.barchart).getAxisLeft()
        leftAxis.setEnabled(true)
        leftAxis.setDrawAxisLine(true)
        leftAxis.setDrawGridLines(false)

        // Left-axis labels go through HoursFormattor, so a value of 8 shows as "8 hr".
        leftAxis.setValueFormatter(HoursFormattor(baredataSet))


        /** Set Y Axis Line Color  */

        leftAxis.axisLineColor =
            resources.getColor(com.renvaria.virtualrun.R.color.color_757575)


        /** Disabled Right Y Axis Values  */
        requireView().findViewById<BarChart>(R.id.barchart).getAxisRight().setEnabled(false)


        /** Set X Axis Values  */
        val xAxis = requireView().findViewById<BarChart>(R.id.barchart).getXAxis()
        xAxis.setEnabled(true)
        // Granularity keeps the x labels on whole indices, so IndexAxisValueFormatter is never
        // asked for a position between two labels.
        xAxis.setGranularityEnabled(true)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)

        /** Set X Axis Line Color  */
        xAxis.axisLineColor = resources.getColor(com.renvaria.virtualrun.R.color.color_757575)

        // Both axes start at zero; the right axis is disabled but its minimum is still set.
        requireView().findViewById<BarChart>(R.id.barchart).getAxisLeft().setStartAtZero(true)
        requireView().findViewById<BarChart>(R.id.barchart).getAxisRight().setStartAtZero(true)



        requireView().findViewById<BarChart>(R.id.barchart).getAxisLeft()
            .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_757575))
        requireView().findViewById<BarChart>(R.id.barchart).getXAxis()
            .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_757575))

        requireView().findViewById<BarChart>(R.id.barchart).getLegend()
            .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_757575))

        val legend = requireView().findViewById<BarChart>(R.id.barchart).getLegend()
        legend.setEnabled(false)

        // The bars animate upward over 2000 ms each time this runs, so every data reload replays
        // the animation.
        requireView().findViewById<BarChart>(R.id.barchart).animateY(2000)

        /** Setting Top Round Rectangle for Bar  */
        val customBarChartRender =
            CustomBarChartRender(requireView().findViewById<BarChart>(R.id.barchart),
                requireView().findViewById<BarChart>(R.id.barchart).getAnimator(),
                requireView().findViewById<BarChart>(R.id.barchart).getViewPortHandler()
            )

        // The renderer is built against this chart's animator and viewport handler, and is only
        // installed by setRenderer further down, after the visible ranges are set.
        customBarChartRender.setRadius(45)

        // Setting both the maximum and the minimum visible x range to 5 shows exactly five bars at
        // a time. Because scaling is disabled, the user scrolls to reach more entries.
        requireView().findViewById<BarChart>(R.id.barchart).setVisibleXRangeMaximum(5f)
        requireView().findViewById<BarChart>(R.id.barchart).setVisibleXRangeMinimum(5f)

        /** No Data Available Logic */

        val totalDuration =
            sleepData.getDeep_sleep().toInt() + sleepData.getLight_sleep().toInt() + sleepData.getAwake().toInt()

        // totalDuration sums the newest entry's three minute values. Only when it is 0 are
        // left-axis visible range limits set, with a maximum of 0 and a minimum of 8 axis units.
        if (totalDuration == 0) {

            requireView().findViewById<BarChart>(R.id.barchart).setVisibleYRangeMaximum(
                0f,
                YAxis.AxisDependency.LEFT
            )
            requireView().findViewById<BarChart>(R.id.barchart).setVisibleYRangeMinimum(
                8f,
                YAxis.AxisDependency.LEFT
            )
        }

        requireView().findViewById<BarChart>(R.id.barchart).setRenderer(customBarChartRender)
        // Moving to the entry count scrolls the viewport toward the newest bars at the right end.
        requireView().findViewById<BarChart>(R.id.barchart).moveViewToX(baredataSet.size.toFloat())

        requireView().findViewById<BarChart>(R.id.barchart)
            .setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                // Tapping a bar shows that bar's SleepData in the read-outs, and through
                // showSleepData also its date range and last-night chart. The cast throws if a bar
                // carries other data.
                override fun onValueSelected(
                    e: Entry,
                    h: Highlight
                ) {
                    val data = e.getData()

                    val sleepData = data as SleepData

                    showSleepData(sleepData)


                }

                override fun onNothingSelected() {}
            })


        println("sleephistory** ${requireView().findViewById<BarChart>(R.id.barchart).getData()}")

        // invalidate redraws the chart with the new data, renderer and ranges.
        requireView().findViewById<BarChart>(R.id.barchart).invalidate()
        // With more than six entries, the viewport is moved again so its left edge sits at x = 6,
        // replacing the earlier move to the end. With six or fewer, the earlier position stays.
        if (baredataSet.size > 6) {
            requireView().findViewById<BarChart>(R.id.barchart).moveViewToX(6f)
        }


    }

    /**
     * Builds a ShareData from the on-screen text and opens the share screen. Durations are read
     * back from the three value fields rather than from the data, so they match what the user
     * sees.
     */
    fun share() {
        val shareData = ShareData()
        // rangeMode picks the localized graph type label; any other value leaves graphType unset
        // here.
        if (rangeMode == dayRange) {
            shareData.graphType = getString(R.string.share_daily)
        } else if (rangeMode == weekRange) {
            shareData.graphType = getString(R.string.share_weekly)
        } else if (rangeMode == monthRange) {
            shareData.graphType = getString(R.string.share_monthly)
        }

        shareData.dwmValue = requireView().findViewById<TextView>(R.id.date_tv).text.toString()

        var deepSleep =
            requireView().findViewById<TextView>(R.id.deep_sleep_value).text.toString()

        // The hr and min resource strings are removed so that only the numbers, separated by a
        // space, remain.
        deepSleep = deepSleep.replace(resources.getString(R.string.hr), "")
        deepSleep =
            deepSleep.replace(resources.getString(com.renvaria.virtualrun.R.string.min), "")

        var light_sleep =
            requireView().findViewById<TextView>(R.id.light_sleep_value).text.toString()

        light_sleep = light_sleep.replace(resources.getString(R.string.hr), "")
        light_sleep =
            light_sleep.replace(resources.getString(com.renvaria.virtualrun.R.string.min), "")

        var awake_sleep =
            requireView().findViewById<TextView>(R.id.awake_value).text.toString()

        awake_sleep = awake_sleep.replace(resources.getString(R.string.hr), "")
        awake_sleep =
            awake_sleep.replace(resources.getString(com.renvaria.virtualrun.R.string.min), "")

        // Each duration defaults to AppConstants.ZERO and is replaced only when its cleaned text
        // splits into exactly two parts.
        shareData.deepSleep = AppConstants.ZERO.value
        shareData.lightSleep = AppConstants.ZERO.value
        shareData.awake = AppConstants.ZERO.value

        var tempData: List<String>?
        tempData = deepSleep.split(" ")
        // The two parts are read as hours and minutes and converted to total minutes, so "7 30"
        // becomes 450. A part that is not a plain integer makes toInt throw NumberFormatException.
        if (tempData.size == 2) {
            shareData.deepSleep = ((tempData.get(0).toInt()) * 60 + (tempData.get(1).toInt())).toString()
        }


        tempData = light_sleep.split(" ")
        if (tempData.size == 2) {
            shareData.lightSleep = ((tempData.get(0).toInt()) * 60 + (tempData.get(1).toInt())).toString()
        }

        tempData = awake_sleep.split(" ")
        if (tempData.size == 2) {
            shareData.awake =
                ((tempData.get(0).toInt()) * 60 + (tempData.get(1).toInt())).toString()
        }

        // Target hours for the selected range; monthly targets depend on the month's length
        val sleepTarget: Int = when (rangeMode) {
            // The day target is 24 hours and the week target is 24 times 7, which is 168.
            dayRange -> {
                24
            }
            weekRange -> {
                24 * 7
            }
            monthRange -> {
                // The month is matched case-insensitively on the first three letters of the date
                // text. 31-day months give 744 (31 times 24), 30-day months give 720 (30 times 24)
                // and February gives 696 (29 times 24).
                when {
                    shareData.dwmValue!!.lowercase().startsWith("JAN".lowercase()) -> {
                        744
                    }

                    shareData.dwmValue!!.lowercase().startsWith("MAR".lowercase()) -> {
                        744
                    }
                    shareData.dwmValue!!.lowercase().startsWith("MAY".lowercase()) -> {
                        744
                    }
                    shareData.dwmValue!!.lowercase().startsWith("JUL".lowercase()) -> {
                        744
                    }
                    shareData.dwmValue!!.lowercase().startsWith("AUG".lowercase()) -> {
                        744
                    }
                    shareData.dwmValue!!.lowercase().startsWith("OCT".lowercase()) -> {
                        744
                    }
                    shareData.dwmValue!!.lowercase().startsWith("DEC".lowercase()) -> {
                        744
                    }
                    shareData.dwmValue!!.lowercase().startsWith("FEB".lowercase()) -> {
                        696
                    }
                    shareData.dwmValue!!.lowercase().startsWith("APR".lowercase()) -> {
                        720
                    }
                    shareData.dwmValue!!.lowercase().startsWith("JUN".lowercase()) -> {
                        720
                    }
                    shareData.dwmValue!!.lowercase().startsWith("SEP".lowercase()) -> {
                        720
                    }
                    shareData.dwmValue!!.lowercase().startsWith("NOV".lowercase()) -> {
                        720
                    }
                    else -> {
                        // Date text that starts with none of the twelve abbreviations falls back
                        // to 24.
                        24
                    }
                }
            }
            else -> {
                // A rangeMode outside the three codes also gets 24.
                24
            }
        }

        shareData.target = sleepTarget
        // AppNavigator receives mActivity, which must have been captured in onAttach, together
        // with the sleep title string.
        AppNavigator.navigateToShareScreen(
            mActivity,
            shareData,
            resources.getString(R.string.sleep)
        )

    }

    /**
     * Draws last night's stage chart through GraphsUtility.prepareLastNightGraph and shows the
     * sleep start and wake times from the model it returns. A null list does nothing.
     */
    fun updateHourlyLevelData(lastNightSleepData: List<SleepDataModelForLastNight>?) {



        if (lastNightSleepData != null) {
            // The PayUtils.isJstyleDevice result for the current activity is passed on as the last
            // argument to prepareLastNightGraph.
            var isERAPASupported: Boolean =
                requireActivity().let { PayUtils.isJstyleDevice(it) }

            val model = GraphsUtility.prepareLastNightGraph(
                lastNightSleepData,
                requireView().findViewById<HorizontalBarChart>(R.id.horizontalBarGraph),
                requireContext(), isERAPASupported
            )
            var sleepStart = ""
            var sleepEnd = ""

            if (model != null) {

                // An hour of -1 means there is no start time: the label is hidden and the value is
                // cleared.
                if (model.getSleepStartHour() == -1) {
                    requireView().findViewById<TextView>(R.id.sleep_at_text)
                        .setVisibility(View.GONE)
                    sleepStart = ""
                } else {
                    requireView().findViewById<TextView>(R.id.sleep_at_text)
                        .setVisibility(View.VISIBLE)
                    var mMinute: String? =
                        String.format(Locale.ENGLISH, "%02d", model.getSleepStartMinute())
                    var mHour: String? =
                        String.format(Locale.ENGLISH, "%02d", model.getSleepStartHour())
                    // Hours are converted to a 12-hour clock by hand. 0 to 11 keep their digits
                    // with AM, 12 stays 12 with PM, and 13 to 23 lose 12, so 23:05 becomes 11:05PM
                    // while 00:40 stays 00:40AM.
                    sleepStart = if (model.getSleepStartHour() < 12) {
                        mHour.toString() + ":" + mMinute + "AM"
                    } else if (model.getSleepStartHour() == 12) {
                        mHour.toString() + ":" + mMinute + "PM"
                    } else {
                        mHour = String.format(
                            Locale.ENGLISH,
                            "%02d",
                            model.getSleepStartHour() - 12
                        )
                        mHour.toString() + ":" + mMinute + "PM"
                    }

                }

                // The wake time follows the same rules: -1 hides awake_at_text and blanks the
                // value; otherwise the same 12-hour conversion applies.
                if (model.getSleepEndHour() == -1) {
                    requireView().findViewById<TextView>(R.id.awake_at_text)
                        .setVisibility(View.GONE)
                    sleepEnd = ""
                } else {
                    requireView().findViewById<TextView>(R.id.awake_at_text)
                        .setVisibility(View.VISIBLE)
                    var mMinute: String? =
                        String.format(Locale.ENGLISH, "%02d", model.getSleepEndMinute())
                    var mHour: String? =
                        String.format(Locale.ENGLISH, "%02d", model.getSleepEndHour())
                    sleepEnd = if (model.getSleepEndHour() < 12) {
                        mHour.toString() + ":" + mMinute + "AM"
                    } else if (model.getSleepEndHour() == 12) {
                        mHour.toString() + ":" + mMinute + "PM"
                    } else {
                        mHour = String.format(
                            Locale.ENGLISH,
                            "%02d",
                            model.getSleepEndHour() - 12
                        )
                        mHour.toString() + ":" + mMinute + "PM"
                    }
                }


                // Both values are written even when blank, so a hidden label never keeps a time
                // from an earlier entry.
                requireView().findViewById<TextView>(R.id.sleep_at_value)
                    .setText(sleepStart)
                requireView().findViewById<TextView>(R.id.awake_at_value).setText(sleepEnd)

            } else {
                // When no model comes back, the chart shows the no-data text in white, and the
                // time fields keep whatever they held before.
                requireView().findViewById<HorizontalBarChart>(R.id.horizontalBarGraph)
                    .setNoDataText(getString(com.renvaria.virtualrun.R.string.no_data_available))
                requireView().findViewById<HorizontalBarChart>(R.id.horizontalBarGraph)
                    .setNoDataTextColor(resources.getColor(com.renvaria.sdk.ble.R.color.white))
            }


            // The chart is resized whenever the list is non-null, whether or not a model was
            // produced.
            resizeBarChart(requireView().findViewById<HorizontalBarChart>(R.id.horizontalBarGraph))

        }
    }


    /**
     * Switches the three captions between the average wording used for week and month and the
     * plain wording used for day.
     */
    fun updateText(isAvgTxt: Boolean) {
        if (isAvgTxt) {
            requireView().findViewById<TextView>(R.id.deep_sleep_tv)
                .setText(getString(R.string.avg_deep_sleep))
            requireView().findViewById<TextView>(R.id.light_sleep_tv)
                .setText(getString(R.string.avg_light_sleep))
            requireView().findViewById<TextView>(R.id.awake_tv)
                .setText(getString(R.string.avg_awake))
        } else {
            requireView().findViewById<TextView>(R.id.deep_sleep_tv)
                .setText(getString(R.string.deep_sleep_text))
            requireView().findViewById<TextView>(R.id.light_sleep_tv)
                .setText(getString(R.string.light_sleep_text))
            requireView().findViewById<TextView>(R.id.awake_tv)
                .setText(getString(R.string.awake_text))
        }

    }

    /**
     * Marks one range button as selected. Returns early when the fragment is not added, because
     * requireView and resources would fail then.
     */
    fun highlightRangeView(view: TextView) {
        if (!isAdded) {
            return
        }
        // All three buttons are reset to grey with no drawables before the chosen one gets the
        // accent color and the bottom indicator, so only one button looks selected.
        requireView().findViewById<TextView>(R.id.days_tv)
            .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_8e8e93))
        requireView().findViewById<TextView>(R.id.weeks_tv)
            .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_8e8e93))
        requireView().findViewById<TextView>(R.id.months_tv)
            .setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_8e8e93))


        requireView().findViewById<TextView>(R.id.weeks_tv)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.months_tv)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.days_tv)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)


        view.setTextColor(resources.getColor(com.renvaria.virtualrun.R.color.color_402d83))
        view.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, 0, R.drawable.ic_rectangle_sleep
        )
    }

    /**
     * Removes the viewport offsets so the bars reach the chart edges, and sets the chart's layout
     * height to 60 dp, converted to pixels by PayUtils.
     */
    fun resizeBarChart(barChart: HorizontalBarChart) {
        barChart.setViewPortOffsets(0f, 0f, 0f, 0f)
        val params = barChart.layoutParams
        params.height =
            PayUtils.getPixelsFromDp(60, requireContext())
    }
}
