/*
 * Shows a day's SpO2 readings with a strip of five day cells, a picker for older days, and buttons
 * to measure, share and open history. Selecting a day goes through highlightSelectedDate. It
 * restyles the cells and asks ManualDataRepository, off the main thread, whether every stored
 * reading for that day is level-interpreted. It then stores the answer in isLevelInterpretation
 * and asks FragmentSpo2ViewModel to load that day. The view model answers through the
 * ContractSP02Dashboard callbacks: updateHourlyLevelData draws a line chart and
 * updateHourlySPO2Data fills a list, and both read isLevelInterpretation to pick the visible view.
 * Each day cell carries its Calendar in its view tag, and that tag is the only link between a
 * label and the date that gets loaded.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractSP02Dashboard
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.health.spo2.adapters.SPO2ManualValuesAdapter
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentSpo2ViewModel
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.timex.R
import com.renvaria.covedb.manualdata.entities.EntityManualData
import com.renvaria.repository.manualdata.ManualDataRepository
import com.renvaria.utils.utility.AppUtils
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Acts as the click listener for every control it wires up and as the view model's callback
 * target; viewModel is only assigned in onViewCreated, so no day may be selected before that runs.
 */
class FragmentSpO2 : Fragment(), View.OnClickListener,
    ContractSP02Dashboard {
    /**
     * The five day cells tv_date1 to tv_date5, newest first; filled in onViewCreated and used
     * there to attach click listeners.
     */
    lateinit var dateSelectionView: Array<View>
    var adapter: SPO2ManualValuesAdapter? = null
    /**
     * Gap in days between neighbouring cells; setDateLabels steps back by it four times, so a
     * picked 10th gives cells 10, 09, 08, 07 and 06.
     */
    val daysBetweenDates = 1
    /**
     * Set by onClick to true when the tapped cell is tv_date1 and to false for any other cell.
     */
    var responsechange = true
    /**
     * Assigned in onViewCreated with the pattern "dd MMMM yyyy".
     */
    lateinit var simpleDateFormat: SimpleDateFormat

    private lateinit var viewModel: FragmentSpo2ViewModel
    /**
     * Built anew by showDatePicker on each calendar tap; onClick reads its picker right
     * afterwards, so showDatePicker must run first.
     */
    lateinit var datePickerDialog: DatePickerDialog
    /**
     * Written on the main thread from the result of fetchLevelInterpretation and read by updateHourlyLevelData and
     * updateHourlySPO2Data to choose between the chart and the list, so it must be set before the
     * view model reports back.
     */
    var isLevelInterpretation = false
    /** The highlighted day cell, loaded again when the tab comes back to the front (e.g. after measuring). */
    private var selectedDateView: TextView? = null

    /**
     * Resolves on a background dispatcher to true only when the repository returns at least one
     * reading for the date and every one of them has isLevelInterpretation set; a null or empty
     * list gives false. For readings flagged true, true, false the result is false. Callers pass
     * the date as "yyyy-MM-dd" and await the result on the main thread before writing the shared
     * field.
     */
    fun fetchLevelInterpretation(date: String): Deferred<Boolean> {
        return GlobalScope.async{
            var levelInterpretation = isLevelInterpretation
            try {
                // context!! throws when the fragment is detached; the catch below turns that into
                // the fallback value.
                val spo2ResultList = ManualDataRepository.getInstance(context!!).getSpo2DataList(date, null, null)
                if (spo2ResultList != null && spo2ResultList.isNotEmpty()) {
                    levelInterpretation = true
                    // No early exit: the loop visits every reading, and any single false clears
                    // the flag.
                    for (spo2Result in spo2ResultList) {
                        if (!spo2Result.isLevelInterpretation) {
                            levelInterpretation = false
                        }
                    }
                } else {
                    levelInterpretation = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Starts from the shared field, so a failed lookup yields whatever the previous lookup
            // stored.
            levelInterpretation
        }
    }

    /**
     * Prepares the dialog preset to today without showing it; onClick caps and shows it. Picking a
     * date tags tv_date1 with that date, highlights the cell (which starts the load), and relabels
     * all five cells counting back from it.
     */
    fun showDatePicker() {
        val yy: Int
        val mm: Int
        val dd: Int
        val calendar: Calendar = Calendar.getInstance()
        val hostActivity = activity!!
        yy = calendar.get(Calendar.YEAR)
        mm = calendar.get(Calendar.MONTH)
        dd = calendar.get(Calendar.DAY_OF_MONTH)

        datePickerDialog = DatePickerDialog(
            hostActivity, R.style.DialogTheme, DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
                val selectedCalendar = Calendar.getInstance()
                // Calendar.set(year, month, day) with a zero-based month; hour and minute stay as
                // they were when the date was picked.
                selectedCalendar[year, month] = dayOfMonth
                val textView = requireView().findViewById<TextView>(R.id.tv_date1)
                // Tagged before highlighting because highlightSelectedDate reads the tag to choose
                // which day to load.
                textView.tag = selectedCalendar
                highlightSelectedDate(requireView().findViewById<TextView>(R.id.tv_date1))
                // setDateLabels steps the clone back four days; the original was already captured
                // by the load and keeps the picked day. setDateLabels then replaces tv_date1's tag
                // with an equal copy.
                setDateLabels(selectedCalendar.clone() as Calendar)
            }, yy, mm, dd
        )
    }


    /**
     * Dispatches by view id; all five day cells fall through to the last branch.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.calendar_image) {
            showDatePicker()
            val datePicker = datePickerDialog.datePicker
            // Caps the picker at the current moment so no future day can be chosen.
            datePicker.maxDate = System.currentTimeMillis()
            datePickerDialog.show()
        } else if (view.id == R.id.ic_history_image) {
            AppNavigator.navigateToSpO2History(context!!)

        } else if (view.id == R.id.share_image) {
            share()

        } else if(view.id == R.id.measure){
            // Measuring needs the band connected first and then a network connection; each failed
            // check shows its own toast and stays on this screen.
            val bleApi = BleApiManager.getInstance(context)
            if (bleApi.bleApi.connectionStatus ==
                ConnectionStatus.CONNECTED
            ) {


                if (AppUtils.isNetConnected(context)) {
                    AppNavigator.navigateToSpO2Measuring(activity!!)
                } else {
                    Toast.makeText(context,getString(R.string.please_check_your_internet),Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context,getString(R.string.band_not_connected),Toast.LENGTH_SHORT).show()
            }
        }  else {
            // Only day cells reach this branch, so the cast to TextView holds; highlighting starts
            // the load for the cell's tagged date.
            responsechange = view.id == R.id.tv_date1
            highlightSelectedDate(view as TextView)
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_spo2, container, false)
    }

    /**
     * Wires the view model before any date work, because setDefaultDateUi already highlights
     * tv_date1 and so starts a load that ends in loadHourlySP02Data and, later, in this fragment's
     * callbacks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProviders scoped to this fragment hands back the same view model across
        // configuration changes, so the contract and lifecycle owner are reassigned each time the
        // view is created.
        viewModel = ViewModelProviders.of(this, ViewModelFactory(context!!))
            .get(FragmentSpo2ViewModel::class.java)
        viewModel.contractSP02Dashboard = this
        viewModel.mLifecycleOwner = this
        simpleDateFormat = AppUtils.getSimpleDateFormat("dd MMMM yyyy")

        dateSelectionView = arrayOf(
            requireView().findViewById<TextView>(R.id.tv_date1), requireView().findViewById<TextView>(
                R.id.tv_date2),requireView().findViewById<TextView>(
                R.id.tv_date3),requireView().findViewById<TextView>(
                R.id.tv_date4),requireView().findViewById<TextView>(R.id.tv_date5))
        for (i in dateSelectionView.indices) {
            dateSelectionView[i].setOnClickListener(this)
        }
        setDefaultDateUi()
        val ivChooseDate = requireView().findViewById<ImageView>(R.id.calendar_image)
        ivChooseDate.setOnClickListener(this)

        val tv_date1 = requireView().findViewById<TextView>(R.id.tv_date1)
        tv_date1.setOnClickListener(this)
        val tv_date2 = requireView().findViewById<TextView>(R.id.tv_date2)
        tv_date2.setOnClickListener(this)
        val tv_date3 = requireView().findViewById<TextView>(R.id.tv_date3)
        tv_date3.setOnClickListener(this)
        val tv_date4 = requireView().findViewById<TextView>(R.id.tv_date4)
        tv_date4.setOnClickListener(this)
        val tv_date5 = requireView().findViewById<TextView>(R.id.tv_date5)
        tv_date5.setOnClickListener(this)

        val measureNow = requireView().findViewById<TextView>(R.id.measure)
        measureNow.setOnClickListener(this)

        val share = requireView().findViewById<ImageView>(R.id.share_image)
        share.setOnClickListener(this)

        val ic_history_image = requireView().findViewById<ImageView>(R.id.ic_history_image)
        ic_history_image.setOnClickListener(this)
        // The history icon gets a listener but is always hidden here.
        ic_history_image.visibility = View.GONE

        val bleApi = BleApiManager.getInstance(context)
        // Bands that store SpO2 history hide the manual measure button along with textView42 and
        // textView43; other bands show all three.
        if(bleApi.bleApi.deviceSupportedFeatures.isSpo2HistorySupportedOnBand){
            requireView().findViewById<TextView>(R.id.measure).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textView43).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textView42).visibility = View.GONE

        }else{
            requireView().findViewById<TextView>(R.id.measure).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView43).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView42).visibility = View.VISIBLE
        }
        // Set once here; updateHourlySPO2Data only swaps the adapter.
        requireView().findViewById<RecyclerView>(R.id.rv_spo2List).layoutManager = LinearLayoutManager(activity)
        try {
            // The main dispatcher keeps the field write and the view model call on the UI thread,
            // while the repository lookup runs in fetchLevelInterpretation's own coroutine.
            GlobalScope.launch(Dispatchers.Main) {
                val formmattedStamp = AppUtils.formatDate(Date(), "yyyy-MM-dd")

                val value = fetchLevelInterpretation(formmattedStamp)
                val levelInterpretation = value.await()
                isLevelInterpretation = levelInterpretation
                // Calendar.getInstance() is the current moment, so this loads today whatever cell
                // is highlighted.
                viewModel.loadHourlySP02Data(Calendar.getInstance(),levelInterpretation)
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Labels the cells from today back four days and highlights tv_date1, whose tag setDateLabels
     * has just set, so the load uses today.
     */
    fun setDefaultDateUi() {
        val currentCalendar = Calendar.getInstance()
        currentCalendar[currentCalendar[Calendar.YEAR], currentCalendar[Calendar.MONTH]] =
            currentCalendar[Calendar.DAY_OF_MONTH]
        setDateLabels(currentCalendar)
        highlightSelectedDate(requireView().findViewById<TextView>(R.id.tv_date1))
    }


    /**
     * Writes each cell's two-digit day and tags the cell with its own Calendar copy. After each
     * cell it steps the passed calendar back one day, so the caller's instance ends four days
     * earlier; callers therefore pass a fresh instance or a clone. Calendar.add carries over month
     * and year: 02 March in a non-leap year gives 02, 01, 28, 27 and 26. Returns at once when the
     * fragment is not attached.
     */
    fun setDateLabels(selectedCalendar: Calendar) {
        if (isAdded == false) return
        requireView().findViewById<TextView>(R.id.tv_date1).text =
            String.format(Locale.ENGLISH, "%02d", selectedCalendar[Calendar.DAY_OF_MONTH])
        // A clone per cell, because the same instance keeps changing below.
        requireView().findViewById<TextView>(R.id.tv_date1).tag = selectedCalendar.clone()

        selectedCalendar.add(Calendar.DAY_OF_MONTH, -daysBetweenDates)
        requireView().findViewById<TextView>(R.id.tv_date2).text =
            String.format(Locale.ENGLISH, "%02d", selectedCalendar[Calendar.DAY_OF_MONTH])
        requireView().findViewById<TextView>(R.id.tv_date2).tag = selectedCalendar.clone()

        selectedCalendar.add(Calendar.DAY_OF_MONTH, -daysBetweenDates)
        requireView().findViewById<TextView>(R.id.tv_date3).text =
            String.format( Locale.ENGLISH,"%02d", selectedCalendar[Calendar.DAY_OF_MONTH])
        requireView().findViewById<TextView>(R.id.tv_date3).tag = selectedCalendar.clone()

        selectedCalendar.add(Calendar.DAY_OF_MONTH, -daysBetweenDates)
        requireView().findViewById<TextView>(R.id.tv_date4).text =
            String.format(Locale.ENGLISH,"%02d", selectedCalendar[Calendar.DAY_OF_MONTH])
        requireView().findViewById<TextView>(R.id.tv_date4).tag = selectedCalendar.clone()

        selectedCalendar.add(Calendar.DAY_OF_MONTH, -daysBetweenDates)
        requireView().findViewById<TextView>(R.id.tv_date5).text =
            String.format(Locale.ENGLISH,"%02d", selectedCalendar[Calendar.DAY_OF_MONTH])
        requireView().findViewById<TextView>(R.id.tv_date5).tag = selectedCalendar.clone()

    }

    /**
     * Resets all five cells to the unselected style, marks the given one, and remembers it for
     * onResume. It then loads the day in the cell's tag, or today when the tag is empty. Each call
     * starts its own lookup and load, and earlier ones are not cancelled. Returns at once when the
     * fragment is not attached.
     */
    fun highlightSelectedDate(view: TextView) {
        if (isAdded == false) return
        requireView().findViewById<TextView>(R.id.tv_date1)
            .setTextColor(resources.getColor(R.color.color_47beed))
        requireView().findViewById<TextView>(R.id.tv_date2)
            .setTextColor(resources.getColor(R.color.color_47beed))
        requireView().findViewById<TextView>(R.id.tv_date3)
            .setTextColor(resources.getColor(R.color.color_47beed))
        requireView().findViewById<TextView>(R.id.tv_date4)
            .setTextColor(resources.getColor(R.color.color_47beed))
        requireView().findViewById<TextView>(R.id.tv_date5)
            .setTextColor(resources.getColor(R.color.color_47beed))

        requireView().findViewById<TextView>(R.id.tv_date1)
            .setBackgroundResource(R.drawable.un_selected_date_spo2)
        requireView().findViewById<TextView>(R.id.tv_date2)
            .setBackgroundResource(R.drawable.un_selected_date_spo2)
        requireView().findViewById<TextView>(R.id.tv_date3)
            .setBackgroundResource(R.drawable.un_selected_date_spo2)
        requireView().findViewById<TextView>(R.id.tv_date4)
            .setBackgroundResource(R.drawable.un_selected_date_spo2)
        requireView().findViewById<TextView>(R.id.tv_date5)
            .setBackgroundResource(R.drawable.un_selected_date_spo2)

        view.setTextColor(resources.getColor(R.color.white))
        view.setBackgroundResource(R.drawable.circle_with_primary_color_solid_spo2)
        // Kept so onResume can reload the same day, for example after the measuring screen closes.
        selectedDateView = view
        try {
            if (view.tag != null) {
                // The Calendar is read before launching, so a later change to the tag does not
                // affect this load.
                val calendar = view.tag as Calendar
                GlobalScope.launch(Dispatchers.Main) {
                    val formmattedStamp = AppUtils.formatDate(calendar.time, "yyyy-MM-dd")

                    val value = fetchLevelInterpretation(formmattedStamp)
                    val levelInterpretation = value.await()
                    isLevelInterpretation = levelInterpretation
                    viewModel.loadHourlySP02Data(calendar,levelInterpretation)
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    val formmattedStamp = AppUtils.formatDate(Date(), "yyyy-MM-dd")

                    val value = fetchLevelInterpretation(formmattedStamp)
                    val levelInterpretation = value.await()
                    isLevelInterpretation = levelInterpretation
                    viewModel.loadHourlySP02Data(Calendar.getInstance(),levelInterpretation)
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Splits the readings: entries whose y equals 0 move into a second data set and are removed
     * from the first, which changes the caller's list. For y values 97, 0, 95 the line gets 97 and
     * 95, and the zero set gets the middle point. readingsList must not be null.
     */
    fun drawLineChart(readingsList: ArrayList<Entry>?, labels: ArrayList<String>?) {
        val nullList = ArrayList<Entry>()
        for (e in readingsList!!) {
            if (e.y == 0f) {
                nullList.add(e)
            }
        }
        readingsList.removeAll(nullList)
        val dataSet = LineDataSet(readingsList, "")
        dataSet.setCircleColor(resources.getColor(R.color.white))
        dataSet.setDrawValues(false)
        dataSet.setDrawCircleHole(false)
        dataSet.valueTextColor = resources.getColor(R.color.text_color_dark)
        dataSet.color = resources.getColor(R.color.color_47beed)
        dataSet.highLightColor = resources.getColor(android.R.color.transparent)
        if(dataSet.entryCount>0) {
            val colors = IntArray(dataSet.entryCount)
            for (i in colors.indices) {
                colors[i] = resources.getColor(R.color.color_47beed)
            }
            colors[colors.size - 1] = resources.getColor(R.color.color_47beed)
        }

        // The zero-valued set uses transparent circles and line colours, so its points are part of
        // the chart data but not visible.
        val dataSet1 = LineDataSet(nullList, "")
        dataSet1.setCircleColor(resources.getColor(android.R.color.transparent))
        dataSet1.setDrawValues(false)
        dataSet1.valueTextColor = resources.getColor(R.color.text_color_dark)
        dataSet1.color = resources.getColor(R.color.text_color_dark)
        dataSet1.highLightColor = resources.getColor(android.R.color.transparent)
        if(dataSet1.entryCount>0) {
            val colors = IntArray(dataSet1.entryCount)
            for (i in colors.indices) {
                colors[i] = resources.getColor(
                    android.R.color.transparent
                )
            }
            colors[colors.size - 1] = resources.getColor(
                android.R.color.transparent
            )
            dataSet1.setColors(*colors)
        }
        val lineData = LineData(dataSet, dataSet1)
        // IndexAxisValueFormatter shows labels[x] at each integer x, so the labels must line up
        // with the entries' x positions.
        requireView().findViewById<LineChart>(R.id.linechart_spo2).xAxis.valueFormatter =
            IndexAxisValueFormatter(labels)


        lineData.setDrawValues(false)
        requireView().findViewById<LineChart>(R.id.linechart_spo2).data = lineData
        requireView().findViewById<LineChart>(R.id.linechart_spo2).setDrawGridBackground(false)
        requireView().findViewById<LineChart>(R.id.linechart_spo2).description.isEnabled =
            false

        lineData.setValueTextColor(resources.getColor(R.color.text_color_dark))
        requireView().findViewById<LineChart>(R.id.linechart_spo2)
            .getPaint(Chart.PAINT_INFO).color =
            resources.getColor(R.color.text_color_dark)
        requireView().findViewById<LineChart>(R.id.linechart_spo2).setBackgroundColor(
            resources.getColor(
                R.color.background_color_light
            )
        )

        requireView().findViewById<LineChart>(R.id.linechart_spo2).setDrawBorders(false)
        requireView().findViewById<LineChart>(R.id.linechart_spo2).isAutoScaleMinMaxEnabled = false
        val leftAxis = requireView().findViewById<LineChart>(R.id.linechart_spo2).axisLeft
        leftAxis.isEnabled = true
        leftAxis.setDrawAxisLine(true)
        leftAxis.setDrawLabels(false)
        leftAxis.granularity = 1f
        leftAxis.isGranularityEnabled = true
        // On DeviceType.v7 bands, a value whose integer part is 50, 16 or 83 reads "Low", "Very
        // low" or "Normal" and any other value reads blank; other bands show the number itself.
        leftAxis.setValueFormatter(object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                var returnValue = ""
                val bleApi = BleApiManager.getInstance(context)

                if (bleApi.deviceType == DeviceType.v7) {
                    when (value.toInt()) {
                        50 -> returnValue = "Low"
                        16 -> returnValue = "Very low"
                        83 -> returnValue = "Normal"
                    }
                } else {
                    returnValue = value.toString()
                }

                return returnValue
            }
        })
        leftAxis.setDrawGridLines(false)
        // Set the axis fields directly, without marking a custom range
        leftAxis.mAxisMaximum = 100f
        leftAxis.mAxisMinimum = 0f
        leftAxis.mAxisRange = 1f

        leftAxis.axisLineWidth = 1.5f
        val bleApi = BleApiManager.getInstance(context)
        if (bleApi.deviceType == DeviceType.v7) {
            // Only v7 bands force 100 evenly spaced label positions across the axis.
            leftAxis.setLabelCount(100, true)
        }
        leftAxis.axisLineColor = (resources.getColor(R.color.text_color_dark))
        // A dashed grey reference line at 50 with an empty label; dashes are 10 long with gaps of
        // 20.
        var ll: LimitLine = LimitLine(50.0f,"")
        ll.lineWidth = 0.25f
        ll.enableDashedLine(10f, 20f, 0f)
        ll.lineColor = ContextCompat.getColor(context!!, R.color.colorSecondaryGrey)
        ll.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        ll.textColor = ContextCompat.getColor(context!!, R.color.colorSecondaryGrey)
        leftAxis.addLimitLine(ll)
        // The right axis is off, so only the left axis and the bottom x axis are drawn.
        requireView().findViewById<LineChart>(R.id.linechart_spo2).axisRight.isEnabled = false

        val xLabels = requireView().findViewById<LineChart>(R.id.linechart_spo2).getXAxis()
        xLabels.isEnabled = true
        xLabels.isGranularityEnabled = true
        xLabels.position = XAxis.XAxisPosition.BOTTOM
        xLabels.setDrawGridLines(false)
        xLabels.axisLineWidth = 1.5f
        xLabels.axisLineColor = (resources.getColor(R.color.text_color_dark))

        requireView().findViewById<LineChart>(R.id.linechart_spo2).getAxisLeft()
            .setStartAtZero(true)
        requireView().findViewById<LineChart>(R.id.linechart_spo2).getAxisRight()
            .setStartAtZero(true)

        requireView().findViewById<LineChart>(R.id.linechart_spo2).getAxisLeft()
            .setTextColor(resources.getColor(R.color.text_color_dark))
        requireView().findViewById<LineChart>(R.id.linechart_spo2).getXAxis()
            .setTextColor(resources.getColor(R.color.text_color_dark))
        requireView().findViewById<LineChart>(R.id.linechart_spo2).getLegend()
            .setTextColor(resources.getColor(R.color.text_color_dark))

        requireView().findViewById<LineChart>(R.id.linechart_spo2).getLegend().isEnabled = false

        // animate calls invalidate()...
        requireView().findViewById<LineChart>(R.id.linechart_spo2).animateY(2000)

        // Keeps at least 5 x units on screen when zooming in.
        requireView().findViewById<LineChart>(R.id.linechart_spo2).setVisibleXRangeMinimum(5F)

        var customMarkerViewSP02  = CustomMarkerViewSP02(context, R.layout.custom_marker_view)

        // Set the marker to the chart
        customMarkerViewSP02.setChartView(requireView().findViewById<LineChart>(R.id.linechart_spo2))
        requireView().findViewById<LineChart>(R.id.linechart_spo2).marker = customMarkerViewSP02
        requireView().findViewById<LineChart>(R.id.linechart_spo2).invalidate()
    }

    /**
     * Chart-path callback from the view model. It enables "measure" only for today, sets the day
     * and time labels, and picks chart or list from isLevelInterpretation. The null check on
     * hourlyGraphList further down then overrides that choice: the chart shows when data exists
     * and the no-data text when it does not. The chart is drawn only when both entries and labels
     * are present.
     */
    override fun updateHourlyLevelData(
        hourlyGraphList: ArrayList<Entry>?,
        hourlyXLabels: ArrayList<String>?,
        currentHourSPO2: String?,
        timestamp: Long?,
        selectedDate: Calendar?
    ) {

        // Skipped when the view model sends no date, so the button and tv_date keep their earlier
        // state.
        if(selectedDate != null){
        // Compares year and day of year. A matching day enables "measure"; any other day replaces the
        // click handler with a toast and greys the button.
        if (selectedDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) &&
            selectedDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            // Restored here because an earlier visit to a past day replaced the button's listener
            // with the toast.
            requireView().findViewById<TextView>(R.id.measure).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.measure).background =
                resources.getDrawable(R.drawable.enable_button_background)
        }else{
            requireView().findViewById<TextView>(R.id.measure).setOnClickListener(object : View.OnClickListener{

                override fun onClick(v: View?) {
                    Toast.makeText(context,
                        getString(R.string.measure_now_previousday_msg),
                        Toast.LENGTH_SHORT).show()
                }
            })
            requireView().findViewById<TextView>(R.id.measure).background =
                resources.getDrawable(R.drawable.disable_button_background)
        }
            requireView().findViewById<TextView>(R.id.tv_date).text = PayUtils.getTodayYesterdayStringFromTimeStamp(selectedDate.timeInMillis,context!!)
        }

        // The reading timestamp wins over the selected day; with neither, today_time keeps its
        // previous text.
        if(timestamp != null){
            requireView().findViewById<TextView>(R.id.today_time).text = PayUtils.getTodayYesterdayStringWithTimeStampAt(timestamp,context!!)
        }else if(selectedDate!=null){
            requireView().findViewById<TextView>(R.id.today_time).text = PayUtils.getTodayYesterdayStringFromTimeStamp(selectedDate.timeInMillis,context!!)
        }
        if(!isLevelInterpretation){
            requireView().findViewById<LinearLayout>(R.id.cv_spo2).visibility = View.VISIBLE
            requireView().findViewById<LineChart>(R.id.linechart_spo2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.no_data_tv).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.legend_layout).visibility = View.GONE

        } else {
            requireView().findViewById<LinearLayout>(R.id.cv_spo2).visibility = View.GONE
            requireView().findViewById<LineChart>(R.id.linechart_spo2).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.legend_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.no_data_tv).visibility = View.GONE
        }
        // Runs after the flag block, so data presence decides between chart and no-data text; only
        // legend_layout stays as the flag set it.
        if (hourlyGraphList != null) {
            requireView().findViewById<LineChart>(R.id.linechart_spo2).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.cv_spo2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.no_data_tv).visibility = View.GONE
            if (hourlyXLabels != null) {
                drawLineChart(hourlyGraphList, hourlyXLabels)
            }
            if (currentHourSPO2 != null) {
                requireView().findViewById<TextView>(R.id.tv_spo2).text = currentHourSPO2
            }
        } else {
            requireView().findViewById<LineChart>(R.id.linechart_spo2).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.cv_spo2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.no_data_tv).visibility = View.VISIBLE

            // Null data resets the value text to the default, while the chart keeps its previous
            // data, only hidden.
            requireView().findViewById<TextView>(R.id.tv_spo2).text = getString(R.string.spo2_default)

        }
    }

    /**
     * List-path callback from the view model. It builds a new adapter on every call, updates the
     * measure button and date label as updateHourlyLevelData does, and chooses list or chart from
     * isLevelInterpretation alone. The value and time texts change only when the list has entries;
     * otherwise they keep what the last call left.
     */
    override fun updateHourlySPO2Data(
        hourlySPO2List: List<EntityManualData>?,
        currentHourSPO2: String?,
        timestamp: Long?,
        selectedDate: Calendar?
    ) {

        // Without an activity the adapter is null, which empties the list.
        adapter = if (activity != null) {
            SPO2ManualValuesAdapter(
                activity!!,
                hourlySPO2List
            )
        } else {
            null
        }
        requireView().findViewById<RecyclerView>(R.id.rv_spo2List)!!.adapter = adapter

        if(selectedDate != null){
            if (selectedDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) &&
                selectedDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                requireView().findViewById<TextView>(R.id.measure).setOnClickListener(this)
                requireView().findViewById<TextView>(R.id.measure).background =
                    resources.getDrawable(R.drawable.enable_button_background)
            }else{
                requireView().findViewById<TextView>(R.id.measure).setOnClickListener(object : View.OnClickListener{

                    override fun onClick(v: View?) {
                        Toast.makeText(context,
                            getString(R.string.measure_now_previousday_msg),
                            Toast.LENGTH_SHORT).show()
                    }
                })
                requireView().findViewById<TextView>(R.id.measure).background =
                    resources.getDrawable(R.drawable.disable_button_background)
            }
            requireView().findViewById<TextView>(R.id.tv_date).text = PayUtils.getTodayYesterdayStringFromTimeStamp(selectedDate.timeInMillis,context!!)
        }

        if(!isLevelInterpretation){
            requireView().findViewById<LinearLayout>(R.id.cv_spo2).visibility = View.VISIBLE
            requireView().findViewById<LineChart>(R.id.linechart_spo2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.no_data_tv).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.legend_layout).visibility = View.GONE

        }else{
            requireView().findViewById<LinearLayout>(R.id.cv_spo2).visibility = View.GONE
            requireView().findViewById<LineChart>(R.id.linechart_spo2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.no_data_tv).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.legend_layout).visibility = View.VISIBLE
        }
        if (hourlySPO2List != null && hourlySPO2List.size > 0) {
            // Level mode shows the view model's level text for the first entry's spo2, so the view
            // model's ordering decides which reading is shown.
            if(isLevelInterpretation) {
                requireView().findViewById<TextView>(R.id.tv_spo2).text =
                    viewModel.getSpo2Level(hourlySPO2List[0].spo2.toFloat())
            }else{
                // A first reading of 0.0 shows the default text. Otherwise currentHourSPO2 must be
                // a non-null number; for example "97.5" shows as "97.50 %", with the decimal
                // separator of the default locale.
                if(hourlySPO2List[0].spo2 != 0.0){
                    requireView().findViewById<TextView>(R.id.tv_spo2).text =
                        String.format("%.2f %%",currentHourSPO2!!.toFloat())
                }else{
                    requireView().findViewById<TextView>(R.id.tv_spo2).text =
                        getString(R.string.spo2_default)
                }
            }

            // A timestamp of 0 hides the time line; timestamp must not be null when entries exist.
            if(timestamp == 0L){
                requireView().findViewById<TextView>(R.id.today_time).visibility = View.GONE
            }else {
                requireView().findViewById<TextView>(R.id.today_time).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.today_time).text =
                    PayUtils.getTodayYesterdayStringWithTimeStampAt(timestamp!!, context!!)
            }
        }
        // Set on every call; a null selectedDate leaves tv_date empty.
        requireView().findViewById<TextView>(R.id.tv_date).text =
        selectedDate?.timeInMillis?.let { PayUtils.getTodayYesterdayStringFromTimeStamp(it, context!!) }
    }

    /**
     * Reloads the last highlighted day each time the fragment returns to the front; on the first
     * resume setDefaultDateUi has already set it, so today loads again.
     */
    override fun onResume() {
        super.onResume()
        selectedDateView?.let { highlightSelectedDate(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shares whatever value and time texts are on screen, including the default text when no data
     * has loaded.
     */
    fun share(){
        var shareData =  ShareData()
        shareData.data=   requireView().findViewById<TextView>(R.id.tv_spo2).text.toString()
        shareData.graphType = resources.getString(R.string.share_daily)
        shareData.dwmValue = requireView().findViewById<TextView>(R.id.today_time).text.toString()
        AppNavigator.navigateToShareScreen(context!!,shareData,resources.getString(R.string.spo2))
    }
    companion object {
        /**
         * Takes no arguments; the view always opens on today through setDefaultDateUi.
         */
        fun newInstance(): FragmentSpO2 {
            return FragmentSpO2()
        }
    }
}
