/*
 * Shows body temperature for a day picked from a strip of five date tiles or a date picker. It
 * draws an hourly line chart and a headline reading on the fragment's layout. Picking a tile runs
 * highlightSelectedDate, which sets selectedDate, asks the view model for hourly data and starts
 * fetchTemperatureData in a coroutine kept in fetchJob. The view model answers through the
 * ContractTemperatureDashboard callbacks, and updateHourlyLevelData hands chart points to
 * drawHourlyChart. fetchTemperatureData writes the latest reading and its time back on the main
 * thread. setDefaultDateUi must run before the first fetch in onActivityCreated, because that
 * fetch reads selectedDate with !!.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.android.leonardo.dashboard.SyncState
import com.renvaria.android.leonardo.dashboard.ViewModelActivityDashboard
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractTemperatureDashboard
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentTemperatureViewModel
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.timex.R
import com.renvaria.covedb.temperature.entity.DailyTemperature
import com.renvaria.covedb.temperature.entity.HourlyTemperature
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.repository.temperature.TemperatureRepository
import com.renvaria.utils.utility.AppUtils
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.components.XAxis

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_temperate.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own click listener for the tiles and icons, and as the dashboard contract the view
 * model calls back into.
 */
class FragmentTemperature : Fragment(),View.OnClickListener, ContractTemperatureDashboard {

    private val dtf = AppUtils.getSimpleDateFormat("yyyy-MM-dd")
    /**
     * Built again by createDatePickerDialog on every calendar icon tap, so it is only valid after
     * that call.
     */
    lateinit var datePickerDialog: DatePickerDialog
    /**
     * Holds the five date tile views in the same order as the tiles populateDateTiles fills,
     * newest first.
     */
    lateinit var dateSelectionView: Array<View>
    lateinit var simpleDateFormat: SimpleDateFormat
    /**
     * Number of days between neighbouring tiles; populateDateTiles steps back by this amount four
     * times.
     */
    private val dateStep = 1
    /**
     * Day whose data is shown; null until the first highlightSelectedDate call, which every fetch
     * depends on.
     */
    private var selectedDate: Calendar? = null
    /**
     * Latest temperature lookup, cancelled before a new one starts and when the view is destroyed.
     */
    private var fetchJob: Job? = null

    /**
     * Set by onClick to true only when the fourth tile is tapped, and to false for any other tile.
     */
    var responsechange = true
    private lateinit var viewModel: FragmentTemperatureViewModel


    companion object {

        fun newInstance(): FragmentTemperature {
            return FragmentTemperature()
        }
    }

    fun getDaysBetweenDates(): Int {
        return dateStep
    }

    /**
     * Fills the tiles from cal backwards, one dateStep at a time, storing a clone of each day as
     * the tile's tag. The caller's Calendar is changed and ends four steps earlier. Starting on
     * the 10th gives tiles 10, 09, 08, 07, 06, and the 2nd gives 02, 01, then the last three days
     * of the previous month.
     */
    fun populateDateTiles(cal: Calendar) {
        // Returns before requireView, which would throw once the fragment is detached.
        if (!isAdded)
            return

        var date = 0
        val tv1 = requireView().findViewById<TextView>(R.id.tv_date1)
        date = cal.get(Calendar.DAY_OF_MONTH)
        tv1.text = String.format(Locale.ENGLISH, "%02d", date)
        // A clone is needed because cal keeps moving; without it all five tags would share one
        // object ending on the oldest day.
        tv1.tag = cal.clone()
        cal.add(Calendar.DAY_OF_MONTH, -dateStep)

        val tv2 = requireView().findViewById<TextView>(R.id.tv_date2)
        date = cal.get(Calendar.DAY_OF_MONTH)
        tv2.text = String.format(Locale.ENGLISH, "%02d", date)
        tv2.tag = cal.clone()
        cal.add(Calendar.DAY_OF_MONTH, -dateStep)

        val tv3 = requireView().findViewById<TextView>(R.id.tv_date3)
        date = cal.get(Calendar.DAY_OF_MONTH)
        tv3.text = String.format(Locale.ENGLISH, "%02d", date)
        tv3.tag = cal.clone()
        cal.add(Calendar.DAY_OF_MONTH, -dateStep)

        val tv4 = requireView().findViewById<TextView>(R.id.tv_date4)
        date = cal.get(Calendar.DAY_OF_MONTH)
        tv4.text = String.format(Locale.ENGLISH, "%02d", date)
        tv4.tag = cal.clone()
        cal.add(Calendar.DAY_OF_MONTH, -dateStep)


        val tv5 = requireView().findViewById<TextView>(R.id.tv_date5)
        date = cal.get(Calendar.DAY_OF_MONTH)
        tv5.text = String.format(Locale.ENGLISH, "%02d", date)
        tv5.tag = cal.clone()

    }

    /**
     * Prepares a picker opened on today; a chosen date becomes the newest tile and is selected at
     * once.
     */
    fun createDatePickerDialog() {
        val cal = Calendar.getInstance()
        val datePickerListener =
                DatePickerDialog.OnDateSetListener { view, selectedYear, selectedMonth, selectedDay ->

                    val selected = Calendar.getInstance()
                    // Calendar's three-argument set changes year, month and day but keeps the time
                    // of day from getInstance. The picker's month is zero-based, like
                    // Calendar.MONTH.
                    selected[selectedYear, selectedMonth] = selectedDay
                    populateDateTiles(selected)
                    // The first tile now holds the chosen date, so highlighting it loads that
                    // day's data.
                    highlightSelectedDate(tv_date1)
                }

        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]
        datePickerDialog = DatePickerDialog(
                activity!!,
                R.style.DialogTheme,
                datePickerListener,
                year,
                month,
                day
        )
    }


    /**
     * Wires the view model, tiles and icons, then shows today's data.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The factory and the callbacks are set before any loading call, so the view model can
        // report back through this fragment.
        viewModel = ViewModelProviders.of(this, ViewModelFactory(context!!)).get(FragmentTemperatureViewModel::class.java)
        viewModel.setContractTemperatureDashboard(this)
        viewModel.setMLifecycleOwner(this)
        simpleDateFormat = AppUtils.getSimpleDateFormat("dd MMMM yyyy")
        dateSelectionView = arrayOf(
                requireView().findViewById(R.id.tv_date1),
                requireView().findViewById(R.id.tv_date2),
                requireView().findViewById(R.id.tv_date3),
                requireView().findViewById(R.id.tv_date4),
                requireView().findViewById(R.id.tv_date5)
        )

        for (view in dateSelectionView) {
            view.setOnClickListener(this)
        }

        // Shows the placeholder until a reading arrives.
        tv_temperature.text = AppConstants.HR_EMPTY.value.toString()
        // Highlights the first tile, which sets selectedDate to today; the !! in the launch below
        // depends on this order.
        setDefaultDateUi()

        requireView().findViewById<ImageView>(R.id.calendar_image).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_date1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_date2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_date3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_date4).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_date5).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.share_image).setOnClickListener(this)
        ic_history_image.setOnClickListener(this)

        val c: Calendar = Calendar.getInstance()
        // The hourly load runs again here after setDefaultDateUi already started one for the same
        // day.
        viewModel.loadHourlyTemperatureData(c)
        fetchJob?.cancel()
        // Cancels and replaces the fetch started by setDefaultDateUi with an identical one for
        // selectedDate.
        fetchJob = GlobalScope.launch {
            fetchTemperatureData(selectedDate!!,BleApiManager.getInstance(context).bleApi.macAddress)
        }
        tv_temperature_status.visibility = View.GONE
    }


    /**
     * Routes taps by view id; any id not listed falls to the tile branch.
     */
    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.calendar_image -> {
                // A fresh dialog is built each time, so the picker opens on today rather than the
                // last choice.
                createDatePickerDialog()
                val datePicker = datePickerDialog.datePicker
                // users cannot go for the future date
                datePicker.maxDate = System.currentTimeMillis()
                datePickerDialog.show()
            }
            R.id.ic_history_image -> {
                AppNavigator.navigateToTemperatureHistory(context!!)
            }

            R.id.share_image -> {
                share()
               }

            else -> {

                responsechange = v.id == R.id.tv_date4
                // Only the date tiles reach this branch, since every other view with this listener
                // has its own case above, so the cast holds.
                highlightSelectedDate(v as TextView)
            }

        }
    }

    /**
     * Reads the activity-scoped dashboard view model; the host must be an ActivityDashboard or the
     * cast throws.
     */
    override fun isSyncInProgress(): Boolean {
        return (ViewModelProviders.of(activity!! as ActivityDashboard).get((ViewModelActivityDashboard::class.java)).syncStateLiveData.value == SyncState.SYNINCING)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_temperate, container, false)
    }


    /**
     * Puts today on the first tile and selects it, which also starts loading today's data.
     */
    fun setDefaultDateUi() {
        val today = Calendar.getInstance()
        // Setting the same year, month and day changes nothing, and the time of day stays as it
        // was.
        today.set(
                today[Calendar.YEAR],
                today[Calendar.MONTH],
                today[Calendar.DAY_OF_MONTH]
        )
        populateDateTiles(today)
        highlightSelectedDate(tv_date1)
    }

    /**
     * Sends the text now on screen to the share screen, so it carries the last loaded reading or
     * the placeholder.
     */
    fun share() {

        val shareData = ShareData()
        shareData.high_temp = tv_temperature.text.toString()
        shareData.graphType = resources.getString(R.string.share_daily)
        shareData.dwmValue=tv_date.text.toString()
        AppNavigator.navigateToShareScreen(context!!, shareData, resources.getString(R.string.temperature))


    }

    /**
     * Shows the daily high in both units only when both high and low are above zero; otherwise it
     * shows the placeholder.
     */
    override fun updateDailyLevelData(dailyTemperatureData: DailyTemperature?) {

        if(dailyTemperatureData!=null && dailyTemperatureData.temperature_low>0 && dailyTemperatureData.temperature_high>0) {
            requireView().findViewById<TextView>(R.id.tv_temperature).text = "${dailyTemperatureData.temperature_high} \u00b0C /" + "${PayUtils.getTemperatureInFahrenheit(dailyTemperatureData.temperature_high)} \u00b0F"
            // INVISIBLE keeps the status view's layout space, while the empty branch uses GONE and
            // frees it.
            tv_temperature_status.visibility = View.INVISIBLE
        }else{
            tv_temperature.text = AppConstants.HR_EMPTY.value.toString()
            tv_temperature_status.visibility = View.GONE
        }
    }

    /**
     * A null entry list hides the chart and shows the no-data text. A null axis list with entries
     * still shows the chart but does not redraw it.
     */
    override fun updateHourlyLevelData(
            mExerciseModelArrayList: java.util.ArrayList<Entry>?,
            mStoredAxis: java.util.ArrayList<String>?
    ) {

        if (mExerciseModelArrayList != null) {

            lineChartTemperature.visibility = View.VISIBLE
            no_data_tv.visibility = View.GONE
            if (mStoredAxis != null) {

                drawHourlyChart(mExerciseModelArrayList, mStoredAxis)
            }
        } else {
            lineChartTemperature.visibility = View.GONE
            no_data_tv.visibility = View.VISIBLE

        }

    }

    /**
     * Restyles every tile as unselected, marks view as selected, then loads data for the day in
     * its tag.
     */
    fun highlightSelectedDate(view: TextView) {

        // Returns before resources and the synthetic views are read on a detached fragment.
        if (!isAdded)
            return

        tv_date1.setTextColor(resources.getColor(R.color.color_e02020))
        tv_date2.setTextColor(resources.getColor(R.color.color_e02020))
        tv_date3.setTextColor(resources.getColor(R.color.color_e02020))
        tv_date4.setTextColor(resources.getColor(R.color.color_e02020))
        tv_date5.setTextColor(resources.getColor(R.color.color_e02020))

        tv_date1.setBackgroundResource(R.drawable.un_selected_date_steps_temp)
        tv_date2.setBackgroundResource(R.drawable.un_selected_date_steps_temp)
        tv_date3.setBackgroundResource(R.drawable.un_selected_date_steps_temp)
        tv_date4.setBackgroundResource(R.drawable.un_selected_date_steps_temp)
        tv_date5.setBackgroundResource(R.drawable.un_selected_date_steps_temp)

        view.setTextColor(resources.getColor(R.color.white))
        view.setBackgroundResource(R.drawable.circle_with_primary_color_solid_temp_steps)



        // An untagged tile falls back to the current time as the selected day.
        if (view.tag == null) {
            val c = Calendar.getInstance()
            viewModel.loadHourlyTemperatureData(c)
            selectedDate = Calendar.getInstance()
            fetchJob?.cancel()
            fetchJob = GlobalScope.launch {
                fetchTemperatureData(selectedDate!!,BleApiManager.getInstance(context).bleApi.macAddress)
            }
        } else {
            val gc = view.tag as Calendar
            viewModel.loadHourlyTemperatureData(gc)
            selectedDate = view.tag as Calendar
            // Cancelling the earlier job first keeps one lookup in fetchJob.
            fetchJob?.cancel()
            fetchJob = GlobalScope.launch {
                fetchTemperatureData(selectedDate!!,BleApiManager.getInstance(context).bleApi.macAddress)
            }
        }
    }


    /**
     * Draws zero readings as a separate, invisible data set so they do not appear as red points.
     * Entries with y of 0 are removed from the caller's list. For y values 36.1, 0, 36.4, set1
     * keeps 36.1 and 36.4 and set2 gets the single zero entry.
     */
    fun drawHourlyChart(dataSets: ArrayList<Entry>, mStoredAxis: ArrayList<String>) {

        val dataSetEmptyDays = ArrayList<Entry>()

        //Assign empty days to second data set in order to handle it

        for (i in dataSets) {

            if (i.y == 0.0f) {
                dataSetEmptyDays.add(i)
            }
        }

        // removeAll runs after the loop, because removing entries while iterating over dataSets
        // would throw.
        dataSets.removeAll(dataSetEmptyDays)

        val set1 = LineDataSet(dataSets, "")

        set1.setCircleColor(resources.getColor(R.color.color_e02020))
        set1.setDrawValues(false)
        set1.setDrawCircleHole(false)
        set1.valueTextColor = resources.getColor(R.color.text_color_dark)
        set1.color = resources.getColor(R.color.color_e02020)
        set1.highLightColor = resources.getColor(android.R.color.transparent)


        // add a lot of colors

        if (set1.entryCount > 0) {
            // Gives each entry of the visible set the same red, including the last one set again
            // after the loop.
            val colors = IntArray(set1.entryCount)

            for (i in colors.indices) {

                colors[i] = resources.getColor(R.color.color_e02020)
            }
            colors[colors.size - 1] = resources.getColor(R.color.color_e02020)
            // setColors replaces the single line color set above with this per-entry list.
            set1.setColors(*colors)
        }

        val set2 = LineDataSet(dataSetEmptyDays, "")
        set2.setCircleColor(resources.getColor(android.R.color.transparent))
        set2.setDrawValues(false)
        set2.valueTextColor = resources.getColor(R.color.text_color_dark)
        set2.color = resources.getColor(R.color.text_color_dark)
        set2.highLightColor = resources.getColor(android.R.color.transparent)


        // add a lot of colors

        if (set2.entryCount > 0) {
            // With at least one entry, every color here is transparent, which overrides the grey
            // line color given to set2.
            val colors = IntArray(set2.entryCount)

            for (i in colors.indices) {

                colors[i] = resources.getColor(android.R.color.transparent)
            }
            colors[colors.size - 1] = resources.getColor(android.R.color.transparent)
            set2.setColors(*colors)
        }

        // Both sets share the chart's x axis, so zero points keep their index positions among the
        // readings.
        val data = LineData(set1, set2)

        // Labels x positions by index into mStoredAxis, so x index 0 shows mStoredAxis[0].
        requireView().findViewById<LineChart>(R.id.lineChartTemperature).xAxis.valueFormatter =
                IndexAxisValueFormatter(mStoredAxis)

        data.setDrawValues(false)
        (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).data = data
        (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).setDrawGridBackground(
                false
        )

        val description =
                (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).description
        description.isEnabled = false

        data.setValueTextColor(resources.getColor(R.color.text_color_dark))


        requireView().findViewById<LineChart>(R.id.lineChartTemperature).getPaint(Chart.PAINT_INFO)
                .color = (resources.getColor(R.color.text_color_dark))
        requireView().findViewById<LineChart>(R.id.lineChartTemperature)
                .setBackgroundColor(resources.getColor(R.color.background_color_light))   //set whatever color you prefer
        requireView().findViewById<LineChart>(R.id.lineChartTemperature)
                .setDrawBorders(false)
        requireView().findViewById<LineChart>(R.id.lineChartTemperature)
                .setAutoScaleMinMaxEnabled(false)
        requireView().findViewById<LineChart>(R.id.lineChartTemperature).setPinchZoom(false)

        //axis

        val leftAxis =
                requireView().findViewById<LineChart>(R.id.lineChartTemperature).axisLeft
        leftAxis.isEnabled = true
        leftAxis.setDrawAxisLine(true)
        leftAxis.setDrawGridLines(false)
        // The left axis ceiling follows the user's unit setting, and the axis starts at zero
        // below.
        val userDataManager: UserDataManager = UserDataManager.getInstance(context)
        val isFahrenheit:Boolean = userDataManager.isTemperatureUnitInFahrenheit
        if(isFahrenheit){
            leftAxis.axisMaximum = 150f

        }else {
            leftAxis.axisMaximum = 60f
        }

        leftAxis.axisLineColor = resources.getColor(R.color.colorSecondaryGrey)

        (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).axisRight.isEnabled =
                false

        val xAxis =
                requireView().findViewById<LineChart>(R.id.lineChartTemperature).xAxis
        xAxis.isEnabled = true
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.axisLineColor = resources.getColor(R.color.colorSecondaryGrey)

        (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).axisLeft.setStartAtZero(
                true
        )
        (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).axisRight.setStartAtZero(
                true
        )
        (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).axisLeft.textColor =
                resources.getColor(R.color.text_color_dark)
        (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).xAxis.textColor =
                resources.getColor(R.color.text_color_dark)
        (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).legend.textColor =
                resources.getColor(R.color.text_color_dark)
        (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).legend.isEnabled = false
        (requireView().findViewById<LineChart>(R.id.lineChartTemperature)).animateY(2000)

        // Keeps at least five x units in view when the chart is drawn.
        requireView().findViewById<LineChart>(R.id.lineChartTemperature).setVisibleXRangeMinimum(5f)
        // The marker view is shown when a point is highlighted.
        val mv = CustomMarkerViewTemperature(context, R.layout.custom_marker_view)

// Set the marker to the chart
        mv.chartView = requireView().findViewById(R.id.lineChartTemperature)
        requireView().findViewById<LineChart>(R.id.lineChartTemperature).marker = mv
        requireView().findViewById<LineChart>(R.id.lineChartTemperature).setPinchZoom(false)
        requireView().findViewById<LineChart>(R.id.lineChartTemperature)
                .setAutoScaleMinMaxEnabled(false)
        requireView().findViewById<LineChart>(R.id.lineChartTemperature)
                .setScaleEnabled(false)
        requireView().findViewById<LineChart>(R.id.lineChartTemperature)
                .setDoubleTapToZoomEnabled(false)
        // Redraws the chart with the new data and settings.
        requireView().findViewById<LineChart>(R.id.lineChartTemperature).invalidate()

    }



    /**
     * Reads the latest hourly record for the day and device on the IO dispatcher. It finds the
     * last positive reading and the time it was taken, then writes both to the screen on the main
     * thread. Any failure, including an empty reading list that makes the division below throw,
     * shows placeholders instead.
     */
    suspend fun fetchTemperatureData(selectedDay: Calendar,macAddress:String) = withContext(Dispatchers.IO) {
        try {
            val temperatureData: HourlyTemperature? = TemperatureRepository.getInstance(context!!).getLatestTemperatureRecordHourly(selectedDay,macAddress)

            if (temperatureData != null) {
                // Treats the hour as split evenly across the readings, so 12 readings make
                // 5-minute slots and 4 make 15.
                val mins = 60 / temperatureData!!.codevalue.size

                var highTemperature = 0.0

                var index = 0
                for (i in temperatureData!!.codevalue.indices) {
                    // Keeps the last positive reading, not the largest. For 36.2, 0, 36.8, 0 the
                    // result is index 2 and 36.8. With no positive reading, index stays 0 and the
                    // value 0.0.
                    if (temperatureData!!.codevalue[i] > 0) {


                        index = i


                        highTemperature = temperatureData!!.codevalue[i]
                    }
                }
                // The record's date and start time are joined into one timestamp before the slot
                // offset is added.
                val timeDate: Date = AppUtils.parseDate(
                        temperatureData!!.getmDate() + " " + temperatureData!!.startTime,
                        "yyyy-MM-dd HH:mm:ss"
                )

                val cal: Calendar = Calendar.getInstance()
                cal.time = timeDate
                // With 4 readings and index 2, the time shown is 30 minutes after the start time.
                cal.add(Calendar.MINUTE, mins * index)
                withContext(Dispatchers.Main) {
                    // Update UI elements
                    tv_date?.let {
                        it.text = PayUtils.getTodayYesterdayStringWithTimeStampAt(cal.timeInMillis,activity!!)
                    }

                    tv_temperature.text =
                            "${highTemperature} \u00b0C /" + "${PayUtils.getTemperatureInFahrenheit(highTemperature)} \u00b0F"
                }
            } else {
                withContext(Dispatchers.Main) {
                    tv_date?.let {
                        it.text = AppConstants.HR_EMPTY.value.toString()
                    }
                    tv_temperature.text =
                            AppConstants.HR_EMPTY.value.toString()
                }
            }
        } catch (e: Exception) {
            // The error is printed and the screen falls back to placeholders.
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                tv_date?.let {
                    it.text = AppConstants.HR_EMPTY.value.toString()
                }
                tv_temperature.text =
                        AppConstants.HR_EMPTY.value.toString()
            }
        }
    }


    /**
     * Cancels the running lookup before the view it writes to is torn down.
     */
    override fun onDestroyView() {
        fetchJob?.cancel()
        super.onDestroyView()
    }
}
