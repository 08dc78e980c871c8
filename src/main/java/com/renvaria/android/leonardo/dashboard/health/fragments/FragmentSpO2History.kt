/*
 * Shows a history of SpO2 readings as a line chart, with a text readout of one chosen reading and
 * a share action. onViewCreated gets the view model, registers this fragment as its contract
 * callback and lifecycle owner, and wires the click listeners. onResume clicks the day tab, which
 * asks the view model to select the day view. The view model answers through
 * onLineChartDataLoaded, which shows the last entry's reading and builds the chart. Tapping a
 * chart point replaces the shown reading, and share reads the values now displayed in the text
 * views.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.renvaria.android.leonardo.dashboard.health.activities.ActivitySpO2History
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentSP02History
import com.renvaria.android.leonardo.dashboard.health.model.SPO2Data
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.health.viewmodel.FragmentSpO2HistoryViewModel
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseFragment
import com.renvaria.utils.utility.AppUtils
import com.renvaria.virtualrun.R
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.ArrayList

class FragmentSpO2History : BaseFragment(), View.OnClickListener, ContractFragmentSP02History {

    /**
     * Assigned only in onViewCreated, so any click handled before the view exists would throw on
     * this lateinit.
     */
    private lateinit var viewModel: FragmentSpO2HistoryViewModel
    /**
     * Set only when the host activity is ActivitySpO2History; the back button checks isInitialized
     * first, but share uses it unchecked.
     */
    lateinit var mActivity: ActivitySpO2History
    private var mHandler = Handler()
    /**
     * The reading currently displayed: the last loaded entry's data, replaced by whichever chart
     * point is tapped.
     */
    var sPO2Data: SPO2Data? = null

    /**
     * Clears day_tv's colour and drawable first, then styles the given view; because the reset
     * runs first, passing day_tv itself still ends with the rectangle indicator drawn under it.
     */
    fun selectTab(view: TextView) {
        // resources and requireView would throw once the fragment is detached.
        if (!isAdded) return
        requireView().findViewById<TextView>(R.id.day_tv)
                .setTextColor(resources.getColor(R.color.colorPrimary))
        requireView().findViewById<TextView>(R.id.day_tv)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        view.setTextColor(resources.getColor(R.color.colorPrimary))
        view.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                R.drawable.ic_rectangle_steps_temp
        )
    }

    /**
     * Parses the three colour strings from resources in order; Color.parseColor throws
     * IllegalArgumentException if a string is not a colour it can parse.
     */
    fun getColors(): IntArray {

        val colors = arrayOf(
                resources.getString(R.string.array1),
                resources.getString(R.string.array2),
                resources.getString(R.string.array3)
        )
        val colorRes = IntArray(colors.size)
        colorRes.forEachIndexed { index, _ -> colorRes[index] = Color.parseColor(colors[index]) }

        return colorRes
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves mActivity uninitialised.
        if (context is ActivitySpO2History) {
            mActivity = context
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.day_tv -> {
                viewModel.selectDayView()
                // Looks day_tv up again so selectTab receives the TextView type.
                val view: TextView = requireView().findViewById<TextView>(R.id.day_tv)
                selectTab(view)
            }
            R.id.back -> {
                if (::mActivity.isInitialized && !mActivity.isFinishing) {
                    mActivity.finish()
                }
            }

            R.id.share_iv -> {
                share()
            }

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_spo2_history, container, false)

    /**
     * The last entry supplies the displayed reading. If its data is not SPO2Data, the chart is not
     * rebuilt but is still made visible. A null or empty list hides the chart, shows the no-data
     * text and puts the default string into the value field. When the last entry is SPO2Data,
     * labels must not be null, or the !! throws.
     */
    override fun onLineChartDataLoaded(entries: ArrayList<Entry>?, labels: ArrayList<String>?) {
        if (!AppUtils.isEmpty(entries)) {
            if (entries!![entries.size - 1].data is SPO2Data) {
                sPO2Data = entries[entries.size - 1].data as SPO2Data
                showSpO2Details(entries[entries.size - 1].data as SPO2Data)
                // setupLineChart removes entries from this same list, so the caller's list is
                // changed too.
                setupLineChart(entries!!, labels!!)
            }
            requireView().findViewById<LineChart>(R.id.linechartSpo2Hist).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.no_data_tv).visibility = View.GONE
        } else {
            requireView().findViewById<LineChart>(R.id.linechartSpo2Hist).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.no_data_tv).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(R.id.spo2_value)).text = getString(R.string.spo2_default)
        }
    }


    override fun onResume() {
        super.onResume()
        // The synthetic click goes through onClick, so data is requested again each time the
        // fragment resumes.
        requireView().findViewById<TextView>(R.id.day_tv).performClick()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment; context!! holds because onViewCreated runs
        // while attached.
        viewModel =
                ViewModelProviders.of(this, ViewModelFactory(context!!))
                        .get(FragmentSpO2HistoryViewModel::class.java)
        // Both assignments come before onResume's click, so the view model has its callback when
        // data arrives.
        viewModel.contractFragmentSP02History = this
        viewModel.mLifecycleOwner = this
        var view: TextView = requireView().findViewById<TextView>(R.id.day_tv)
        selectTab(view)
        requireView().findViewById<TextView>(R.id.day_tv).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.back).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.share_iv).setOnClickListener(this)


    }

    /**
     * Shares whatever the value and date views show right now: the last shown or tapped reading,
     * or the default string when there is no data.
     */
    fun share() {
        var shareData = ShareData()
        shareData.setData(requireView().findViewById<TextView>(R.id.spo2_value).text.toString())
        shareData.setGraphType(resources.getString(R.string.share_daily))
        shareData.setDwmValue(requireView().findViewById<TextView>(R.id.date_spo2_tv).text.toString())
        AppNavigator.Companion.navigateToShareScreen(
            mActivity,
            shareData,
            resources.getString(R.string.spo2)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * yVals are chart entries whose x is an index into timeStampsList, which
     * IndexAxisValueFormatter uses as axis labels.
     */
    fun setupLineChart(
            yVals: ArrayList<Entry>,
            timeStampsList: ArrayList<String>
    ) {
        // points without a measurement are not drawn
        val itemsToRemove: ArrayList<Entry> = ArrayList()
        // Example: y values 97, 0, 95 at x 0, 1, 2 leave two points at x 0 and 2. Their x values
        // are kept, so the labels still line up and x 1 is skipped.
        for (entry in yVals) {
            if (entry.y == 0.0F) {
                itemsToRemove.add(entry)
            }
        }
        yVals.removeAll(itemsToRemove)
        val dataSet = LineDataSet(yVals, "")
        dataSet.setCircleColor(resources.getColor(R.color.colorPrimary))
        dataSet.setDrawValues(false)
        dataSet.setDrawCircleHole(false)
        dataSet.valueTextColor = resources.getColor(R.color.text_color_dark)
        dataSet.color = resources.getColor(R.color.colorPrimary)
        dataSet.highLightColor = resources.getColor(android.R.color.transparent)
        // Every point gets colorPrimary, the last one included.
        if (dataSet.entryCount > 0) {
            val colors = IntArray(dataSet.entryCount)
            for (index in colors.indices)
                colors[index] = resources.getColor(R.color.colorPrimary)

            colors[colors.size - 1] = resources.getColor(R.color.colorPrimary)

            dataSet.colors = colors.copyOf(colors.size).toList()

        }
        val dataSets: ArrayList<ILineDataSet> = ArrayList()
        dataSets.add(dataSet)
        val lineData = LineData(dataSets)

        requireView().findViewById<LineChart>(R.id.linechartSpo2Hist).apply {
            xAxis.valueFormatter =
                    IndexAxisValueFormatter(timeStampsList)
            lineData.setDrawValues(false)
            data = lineData
            setDrawGridBackground(false)
            description.isEnabled = false
            data.setValueTextColor(resources.getColor(R.color.text_color_dark))
            getPaint(Chart.PAINT_INFO).color = resources.getColor(R.color.text_color_dark)
            setBackgroundColor(resources.getColor(R.color.background_color_light))
            setDrawBorders(false)
            isAutoScaleMinMaxEnabled = false
            axisLeft.isEnabled = true
            axisLeft.setDrawAxisLine(true);
            axisLeft.setDrawGridLines(false);
            // With setStartAtZero, the left axis spans 0 to 110 instead of scaling to the data.
            axisLeft.axisMaximum = 110.0f
            axisLeft.axisLineWidth = 1.5f
            axisLeft.axisLineColor = resources.getColor(R.color.text_color_dark)
            axisRight.isEnabled = false
            xAxis.isEnabled = true
            xAxis.isGranularityEnabled = true
            xAxis.position = XAxis.XAxisPosition.BOTTOM

            xAxis.setDrawGridLines(false)
            xAxis.axisLineWidth = 1.5f
            xAxis.axisLineColor = resources.getColor(R.color.text_color_dark)

            axisLeft.setStartAtZero(true)
            axisRight.setStartAtZero(true)
            axisLeft.textColor = resources.getColor(R.color.text_color_dark)
            xAxis.textColor = resources.getColor(R.color.text_color_dark)
            legend.textColor = resources.getColor(R.color.text_color_dark)
            legend.isEnabled = false
            animateY(2000)

            // Shows 5 to 6 x units at once, so a longer history scrolls horizontally.
            setVisibleXRangeMinimum(5F)
            setVisibleXRangeMaximum(6F)
            // Scrolls to the last remaining point's x; if every entry was removed, this falls back
            // to size-1, which is -1.
            moveViewToX(yVals.lastOrNull()?.x ?: (yVals.size - 1).toFloat())

            // The marker view is built from custom_marker_view and attached to this chart, so a
            // tapped point shows it.
            val mv = CustomMarkerViewSP02(this@FragmentSpO2History.context, R.layout.custom_marker_view)
            mv.setChartView(this)
            marker = mv
            invalidate()

            setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry, h: Highlight) {
                    // Entry data is cast to SPO2Data; the tapped point becomes the shown reading,
                    // so a later share uses it.
                    sPO2Data = e.data as SPO2Data
                    showSpO2Details(sPO2Data!!)
                }

                override fun onNothingSelected() {
                }
            })
        }

    }


    /**
     * The date text comes from PayUtils using the reading's timestamp; the value is shown as a
     * Double string, so 97 shows as "97.0".
     */
    fun showSpO2Details(data: SPO2Data) {
        requireView().findViewById<TextView>(R.id.date_spo2_tv).text =
                PayUtils.getTodayYesterdayStringFromTimeStamp(
                        data.timestamp,
                        context!!
                )
        requireView().findViewById<TextView>(R.id.spo2_value).text =
                data.lastMeasuredValue.toDouble().toString()


    }
}
