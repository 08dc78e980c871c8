/*
 * Runs a one-minute ECG measurement against a connected band while showing live steps, heart rate,
 * HRV, stress and fatigue. onCreate prepares the views, the font and the view model, then init()
 * fetches today's steps, registers the live observers and schedules resetMeasurement().
 * resetMeasurement() starts the raw ECG stream and a 60 s timer. When the timer finishes,
 * stopEcgAndSync() ends the stream and syncs it, and the view model is asked for stress and
 * fatigue. userInfo is filled on each reset and copied at sync time, and ecgURL is set only after
 * a successful sync, which enables export.
 */
package com.renvaria.android.leonardo.dashboard

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.bleimpl.SmartTBleApiImpl
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.request.EcgDataRequest
import com.renvaria.android.bleabstract.request.TodaysStepsDataRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.LiveECGDataResponse
import com.renvaria.android.bleabstract.response.LiveStepsData
import com.renvaria.android.bleabstract.response.TodaysStepsResponse
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.home.adapters.RemotePagerAdapter
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.CustomSeekBar
import com.renvaria.android.leonardo.utils.EcgGraphUtil
import com.renvaria.android.leonardo.utils.FontSpan
import com.renvaria.android.leonardo.utils.PagerContainer
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.onr.ui.uiutils.ProgressItem
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.android.theme.compundview.AnimatedDotsView
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.repository.datasync.domainlogic.SyncCompleteListner
import com.renvaria.repository.datasync.domainlogic.SyncManager
import com.renvaria.repository.ecg.ECGRepository
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.CurrentStepsValue
import com.renvaria.utils.eventmodels.LiveSteps
import com.renvaria.utils.eventmodels.OnBleCommandError
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.viewpagerindicator.CirclePageIndicator

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivitySmartTLiveHealthUpdates : BaseActivity() {

    /**
     * Assigned in onCreate before init(), and the observers, showSteps and the timer all read it,
     * so nothing that touches it may run earlier.
     */
    private lateinit var viewModel: ViewModelActivityLiveHealthUpdates
    /**
     * Starts false, so the first tap on button2 takes the stop branch, which finishes the
     * activity.
     */
    var isStart = false
    /**
     * Running x position for ECG chart entries, reset to 0 at the start of every redraw.
     */
    private var xAxisIndex = 0
    /**
     * True while a background chart redraw is in flight. ECG updates arriving then only replace
     * ecgQueue and are not drawn.
     */
    private var chartUpdating = false
    var syncManager: SyncManager? = null

    /**
     * Set from the last ECG summary after a successful sync. The export button shares only when it
     * is non-null and non-empty.
     */
    var ecgURL: String? = null


    /**
     * Built once on first use in showExitConfirmation and reused afterwards.
     */
    var exitConfirmationDialog: BottomSheetDialogTwoButtons? = null

    /**
     * Assigned in onCreate before init(). showSteps and the heart-rate observer read it for
     * FontSpan, so earlier use throws UninitializedPropertyAccessException.
     */
    lateinit var typeFace: Typeface

    /**
     * Each ECG sample moves x forward by this factor plus one, and the factor is also passed to
     * EcgGraphUtil.
     */
    val X_AXIS_MULT_FACTOR = 8

    /**
     * Filled on the IO dispatcher and handed to the chart as a copy on the main thread.
     */
    private var ecgValues: ArrayList<Entry> = arrayListOf()
    /**
     * Latest sample queue from the device, and null samples in it are skipped when plotting.
     */
    private var ecgQueue: List<Int?> = arrayListOf()
    val TAG = "ActivitySmartTLiveHealthUpdates"
    /**
     * Created during activity construction, so it posts to the main looper.
     * removeCallbacksAndMessages(null) clears every delayed task posted here.
     */
    private val handler = Handler()

    /**
     * Sync metadata rebuilt in resetMeasurement. LinkedHashMap keeps the insertion order Name,
     * Gender, Age, Height, Weight.
     */
    private val userInfo = LinkedHashMap<String, String>()

    private val countdownMillis: Long = 60000 // 1 min countdown

    /**
     * Runs 60 s with 1 s ticks that do nothing. Started in startRawEcg and cancelled in onStop.
     */
    private var measureTimer = object : CountDownTimer(countdownMillis, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            // The ECG is stopped and its sync started before the view model is asked for stress
            // and fatigue.
            stopEcgAndSync()
            viewModel.calculateStressFatigue()
        }
    }

    /**
     * One-shot request for today's step total. An error posts OnBleCommandError on the event bus.
     * A success derives distance and calories from the profile's height and weight and hands them
     * to showSteps.
     */
    private fun fetchTodaysSteps() {
        val todaysStepsDataRequest = TodaysStepsDataRequest.Builder().build()
        BleApiManager.getInstance(this).getBleApi().getData(
            todaysStepsDataRequest,
            object : DataResultListener {
                override fun onDataError(bleBaseError: BleBaseError) {
                    CoveEventBusManager.getInstance().eventBus.post(
                        OnBleCommandError(getString(R.string.daily_steps_failure_msg))
                    )
                }

                override fun onDataResponse(bleBaseResponse: BleBaseResponse) {
                    // Responses of any other type are ignored.
                    if (bleBaseResponse.getResponseData() is TodaysStepsResponse) {
                        val todaysSteps = (bleBaseResponse.getResponseData() as TodaysStepsResponse)

                        // When the response carries no step data, nothing is shown.
                        todaysSteps.todaysStepsData?.let {
                            val totalSteps: Int = it.totalSteps

                            val user = SessionManager.getInstance(this@ActivitySmartTLiveHealthUpdates)
                                .userDetails
                            // Height and weight are converted with toInt(), so a non-numeric
                            // profile value throws NumberFormatException inside this callback.
                            val distance = AppUtils.calculateDistance(
                                totalSteps,
                                user.height.toInt()
                            )
                            val calories = AppUtils.calculateCalories(
                                totalSteps,
                                user.height.toInt(),
                                user.weight.toInt()
                            ).toFloat()

                            // Calories are carried as Float here and truncated toward zero by
                            // toInt() when passed to showSteps.
                            val currentSteps = CurrentStepsValue(totalSteps, distance, calories)

                            //update UI
                            showSteps(
                                totalSteps,
                                currentSteps.getCalories().toInt(),
                                currentSteps.getDistance()
                            )


                        }
                    }
                }
            },
        )

    }

    val mContents2 = intArrayOf(
        R.string.please_stay_still_for_2_minutes_gently
    )

    /**
     * Returns the centre of one of the three equal bands built by createProgressItems: 17 lands in
     * green, 50 in orange and 83 in red. For example, level 4 gives 50, which is the middle of the
     * orange band.
     */
    private fun mapLevelToProgress(level: Int): Int {
        return when (level) {
    1, 2 -> 17     // Level 1 or 2 -> 17%
    3, 4 -> 50     // Level 3 or 4 -> 50%
    5    -> 83     // Level 5 -> 83%
    else -> 17      // Any other level -> 17%
        }
    }

    /**
     * Stores steps, calories and distance in liveUpdateData with a server-format timestamp, then
     * builds the labels with the unit shrunk to 70% and set in typeFace. Only the TextView updates
     * are posted to the UI thread, because callers include BLE listener callbacks.
     */
    @SuppressLint("SetTextI18n")
    private fun showSteps(totalSteps: Int, cal: Int, distance: Int) {

       viewModel.liveUpdateData.totalSteps = totalSteps
       viewModel.liveUpdateData.cal = cal
       viewModel.liveUpdateData.distance = distance
       viewModel.liveUpdateData.stepsRecordedDate = viewModel.getSeverTime(System.currentTimeMillis())

       // For example, 120 gives "120 cal", and both spans cover the "cal" suffix from index 4 to
       // the end.
       val calText = viewModel.liveUpdateData.cal.toString() + " " + "cal"
       val calSpannable = SpannableString(calText)
       calSpannable.setSpan(RelativeSizeSpan(0.7f), calSpannable.indexOf("cal"), calSpannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
       calSpannable.setSpan(FontSpan(typeFace), calSpannable.indexOf("cal"), calSpannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

       // Distance arrives in metres and is shown in km with two decimals, so 1534 gives "1.53 km".
       // Locale.ENGLISH forces a dot as the decimal separator on every device.
       val distanceText = String.format(Locale.ENGLISH, "%.2f km", viewModel.liveUpdateData.distance / 1000.0f)
       val distanceSpannable = SpannableString(distanceText)
       distanceSpannable.setSpan(RelativeSizeSpan(0.7f), distanceSpannable.indexOf("km"), distanceSpannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
       distanceSpannable.setSpan(FontSpan(typeFace), distanceSpannable.indexOf("km"), distanceSpannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        runOnUiThread {
            findViewById<TextView>(R.id.tv_steps).text = totalSteps.toString()
            findViewById<TextView>(R.id.tv_calories).text = calSpannable
            findViewById<TextView>(R.id.tv_distance).text = distanceSpannable
        }

    }

    /**
     * Three equal bands of 33.33% in green, orange and red. A new list is built per call, so each
     * seekbar gets its own items.
     */
    private fun createProgressItems(): ArrayList<ProgressItem> {

        val progressItemList = ArrayList<ProgressItem>()

        val progress1 = 33.33f
        val progress2 = 33.33f
        val progress3 = 33.33f

        var mProgressItem = ProgressItem()
        mProgressItem.progressItemPercentage = progress1
        mProgressItem.color = R.color.seek_green
        progressItemList.add(mProgressItem)


        mProgressItem = ProgressItem()
        mProgressItem.progressItemPercentage = progress2
        mProgressItem.color = R.color.seek_orange
        progressItemList.add(mProgressItem)


        mProgressItem = ProgressItem()
        mProgressItem.progressItemPercentage = progress3
        mProgressItem.color = R.color.seek_red
        progressItemList.add(mProgressItem)


        return progressItemList
    }

    /**
     * Redraws the ECG chart from the latest sample queue, with at most one redraw in flight at a
     * time.
     */
    inner class LiveEcgObserver :Observer<LiveECGDataResponse>{
        override fun onChanged(t: LiveECGDataResponse) {
            // The newest queue is always stored, even when a redraw is busy, so the next redraw
            // plots the latest data.
            ecgQueue = t.queueEcg
            if ( !chartUpdating) {
                chartUpdating = true

                // Points are built on the IO dispatcher, and the chart itself is only touched
                // after switching to Main.
                GlobalScope.launch(Dispatchers.IO) {
                    ecgValues.clear()
                    xAxisIndex = 0

                    // Iterates over a copy, so a new queue assigned by onChanged during the loop
                    // does not change what this pass plots.
                    ArrayList(ecgQueue).forEach {
                        try {
                            it?.let {
                                // Tracing from 0: += 8 gives 8, the entry uses x = 8 and the
                                // post-increment leaves 9. The next sample is plotted at 17, so
                                // samples sit 9 apart. Y is raw / 1000, so 1250 plots at 1.25.
                                xAxisIndex += X_AXIS_MULT_FACTOR
                                val entry = Entry(
                                    (xAxisIndex++).toFloat(),
                                    it.toFloat() / 1000
                                )
                                ecgValues.add(entry)
                            }
                        }catch (error : Exception) {
                            error.printStackTrace()
                        }
                    }

                    // chartUpdating is cleared only after the chart has been populated, so the
                    // next ECG update after that starts a fresh redraw.
                    withContext(Dispatchers.Main) {
                        val mChart = findViewById<LineChart>(R.id.ecg_chart)
                        EcgGraphUtil.populateLineChart(mChart, ArrayList<Entry>(ecgValues), X_AXIS_MULT_FACTOR)
                        chartUpdating = false
                    }
                }


            }
        }

    }

    /**
     * Binds lifecycle-aware observers for live ECG, live steps, live health data and the view
     * model's HRV, fatigue and stress values. Each one stops receiving updates when the activity
     * is destroyed.
     */
    private fun observeLiveData() {

        BleApiManager.getInstance(this).getBleApi().registerForLiveEcgData()
            .observe(this, LiveEcgObserver())

        BleApiManager.getInstance(this).getBleApi().registerLiveStepsData()
            .observe(this, Observer { t: LiveStepsData? ->
                var steps = t!!.liveSteps
                var cal = t.calories
                var meters = t.meters
                val user = SessionManager.getInstance(this@ActivitySmartTLiveHealthUpdates).userDetails
                val height = user.height.toInt()
                val weight = user.weight.toInt()
                // When the device reports steps but zero calories and zero metres, both are
                // computed locally from the profile. For example, 500 steps with 0.0 cal and 0 m
                // are recomputed, while any non-zero device value is kept.
                if (steps > 0 && cal == 0.0 && meters == 0) {
                    cal = AppUtils.calculateCalories(steps, height, weight)
                    meters = AppUtils.calculateDistance(
                        steps,
                        height
                    )
                }
                // Posts the live values on the event bus for other listeners before updating this
                // screen.
                CoveEventBusManager.getInstance().eventBus.post(
                    LiveSteps(
                        steps,
                        cal.toFloat(),
                        meters
                    )
                )
                showSteps(steps, cal.toInt(), meters)
            });

        BleApiManager.getInstance(this).getBleApi().registerLiveHealthData().observe(
            this,
            Observer { t ->
                LogHelper.d(TAG, "LiveHealthData: ${t?.heartRate},${t?.rr}")
                // Readings of 0 bpm are skipped. Any other reading appends the RR value multiplied
                // by 16 to filteredList and the heart rate to hrList.
                if (t?.heartRate != 0) {
                    viewModel.filteredList.add(t!!.rr*16)
                    viewModel.hrList.add(t.heartRate)

                    val timestamp = System.currentTimeMillis()
                    viewModel.liveUpdateData.heartRate = t.heartRate
                    viewModel.liveUpdateData.heartRateRecordedDate = viewModel.getSeverTime(timestamp)
                    val hrText = t.heartRate.toString() + " " + "bpm"
                    val hrSpannable = SpannableString(hrText)
                    hrSpannable.setSpan(RelativeSizeSpan(0.7f), hrSpannable.indexOf("bpm"), hrSpannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    hrSpannable.setSpan(FontSpan(typeFace), hrSpannable.indexOf("bpm"), hrSpannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)



                    // The loading dots are stopped and hidden, and the value text is shown in
                    // their place.
                    findViewById<AnimatedDotsView>(R.id.hrDotView).stopAnimation()
                    findViewById<AnimatedDotsView>(R.id.hrDotView).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_hr_1790).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_hr_1790).text = hrSpannable
                }
            },
        )

        // 0 is treated as no value, so the loading dots stay until a non-zero HRV arrives.
        viewModel.hrvValue.observe(this , object : Observer<Int> {
            override fun onChanged(hrv: Int?) {
                LogHelper.d(TAG, "HRV: $hrv")
                if (hrv == 0) return
                findViewById<TextView>(R.id.tv_hrv_1790).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_hrv_1790).text = hrv.toString()
                findViewById<AnimatedDotsView>(R.id.hrvDotView).stopAnimation()
                findViewById<AnimatedDotsView>(R.id.hrvDotView).visibility = View.GONE
            }

        })

        // resetMeasurement sets this to 0, which is ignored here, so the indicator stays hidden
        // until a real level arrives.
        viewModel.fatigueValue.observe(this , object :Observer<Int>{
            override fun onChanged(t: Int?) {
                if (t == 0) return
                findViewById<SeekBar>(R.id.seekbar_fatigue_indicator).progress = mapLevelToProgress(t!!)
                findViewById<SeekBar>(R.id.seekbar_fatigue_indicator).visibility = View.VISIBLE
                findViewById<CustomSeekBar>(R.id.seekbar_fatigue).visibility = View.VISIBLE
                findViewById<AnimatedDotsView>(R.id.bpDotView).stopAnimation() // bp view is reused for fatigue
                findViewById<AnimatedDotsView>(R.id.bpDotView).visibility = View.GONE

            }
        })

        // Same 0 rule as fatigue. A non-zero level is placed on the stress bands through
        // mapLevelToProgress.
        viewModel.stressValue.observe(this , object : Observer<Int>{
            override fun onChanged(t: Int?) {
                if (t == 0) return
                findViewById<SeekBar>(R.id.seekbar_stress_indicator).progress = mapLevelToProgress(t!!)
                findViewById<SeekBar>(R.id.seekbar_stress_indicator).visibility = View.VISIBLE
                findViewById<CustomSeekBar>(R.id.seekbar_stress).visibility = View.VISIBLE
                findViewById<AnimatedDotsView>(R.id.stressDotView).stopAnimation()
                findViewById<AnimatedDotsView>(R.id.stressDotView).visibility = View.GONE


            }
        })

    }

    /**
     * Feeds the pager a single text resource from mContents2 and links the circle indicator to it.
     */
    private fun setupPager(){
        val pagerContainer = findViewById<View>(R.id.viewpagger_1790) as PagerContainer
        pagerContainer.setAdapter(RemotePagerAdapter(supportFragmentManager,
            this ,
            mContents2 ))

        pagerContainer.setAnimationEnabled(true)
        pagerContainer.setFadeEnabled(true)
        pagerContainer.setFadeFactor(0.6f)

        val indicator = findViewById<CirclePageIndicator>(R.id.circlePageIndicator_1790)
        indicator.setViewPager(pagerContainer)
    }

    /**
     * The dialog is built once. "Yes" dismisses it, calls the base back handling and then clicks
     * button2. "No" only dismisses it.
     */
    private fun showExitConfirmation() {
        if (exitConfirmationDialog == null) {
            exitConfirmationDialog = BottomSheetDialogTwoButtons(
                this@ActivitySmartTLiveHealthUpdates,
                getString(R.string.confirmation),
                getString(R.string.exit_dialog_message)
            )
            exitConfirmationDialog!!.setPositiveButton(getString(R.string.yes), View.OnClickListener {
                exitConfirmationDialog!!.dismiss()
                // The base implementation is called directly, because this class's onBackPressed
                // would only show the dialog again.
                super.onBackPressed()
                // Runs button2's listener. While isStart is false, that removes pending handler
                // tasks, stops live steps and finishes.
                findViewById<Button>(R.id.button2).performClick()
            })
            exitConfirmationDialog!!.setNegativeButton(
                getString(R.string.no),
                View.OnClickListener {
                    exitConfirmationDialog!!.dismiss()
                })

        }
        // Repeated back presses do not show the dialog a second time.
        if (!exitConfirmationDialog!!.isShowing) {
            exitConfirmationDialog!!.show()
        }
    }

    /**
     * Only while connected: stamps the ECG start time on the SmartT implementation, starts the 60
     * s timer and requests the ECG stream with empty callbacks. When not connected, neither the
     * timer nor the stream starts.
     */
    private fun startRawEcg() {
        if (BleApiManager.getInstance(this).getBleApi().getConnectionStatus() == ConnectionStatus.CONNECTED) {

            (BleApiManager.getInstance(this).getBleApi() as SmartTBleApiImpl).setEcgStartDate(getCurrentTime())
            val ecgDataRequest = EcgDataRequest.Builder()
                .setEnabled(true)
                .build()

            measureTimer.start()
            BleApiManager.getInstance(this).getBleApi()
                .getData(ecgDataRequest, object : DataResultListener {
                    override fun onDataResponse(bleBaseResponse: BleBaseResponse) {


                    }

                    override fun onDataError(bleBaseError: BleBaseError) {

                    }
                })



        }
    }



    /**
     * Only while connected: stamps the ECG end time and syncs the ECG with a copy of userInfo and
     * two decoded drawable bitmaps. Both sync callbacks post their view changes to the UI thread.
     */
    private fun stopEcgAndSync() {
        if (BleApiManager.getInstance(this).getBleApi().getConnectionStatus() == ConnectionStatus.CONNECTED) {
            (BleApiManager.getInstance(this).getBleApi() as SmartTBleApiImpl).setEcgEndDate(getCurrentTime())
            // Copied so that a later resetMeasurement writing into userInfo does not change the
            // map handed to this sync.
            val metaData = LinkedHashMap(userInfo)
            // When getInstance() returns null, no sync runs and neither callback fires.
            SyncManager.getInstance()?.let {
                it.syncECGData(
                    metaData,
                    BitmapFactory.decodeResource(resources, R.drawable.leonardo_splash),
                    BitmapFactory.decodeResource(resources, R.drawable.powered_by_cove),
                    object : SyncCompleteListner {
                        override fun onDataSyncComplete() {
                            LogHelper.d(TAG,"Ecg Sync completed ")
                            // show measuring completed
                            runOnUiThread{

                                findViewById<TextView>(R.id.textViewMeasuring).visibility = View.GONE

                                // The summary's media URL enables export, the chart background is
                                // dimmed to alpha 50 of 255, and the graph buttons are revealed.
                                val export = ECGRepository.getInstance(this@ActivitySmartTLiveHealthUpdates).lastECGSummaryData
                                ecgURL = export.mediaURL
                                findViewById<LineChart>(R.id.ecg_chart).background.alpha = 50
                                findViewById<ConstraintLayout>(R.id.graphButtonConstraintLayout).visibility = View.VISIBLE

                                // The summary's heart rate, HRV and blood pressure values
                                // overwrite liveUpdateData, and every recorded date is set to now.
                                viewModel.liveUpdateData.heartRate = export.heart_rate
                                viewModel.liveUpdateData.hrv = export.hrv_value
                                viewModel.liveUpdateData.bpSystolic = export.high_bp
                                viewModel.liveUpdateData.byDiastolic = export.low_bp
                                viewModel.liveUpdateData.heartRateRecordedDate = viewModel.getSeverTime(System.currentTimeMillis())
                                viewModel.liveUpdateData.bpRecordedDate = viewModel.getSeverTime(System.currentTimeMillis())
                                viewModel.liveUpdateData.hrvRecordedDate = viewModel.getSeverTime(System.currentTimeMillis())
                                viewModel.liveUpdateData.stepsRecordedDate = viewModel.getSeverTime(System.currentTimeMillis())


                            }
                        }

                        // The measuring text and every loading dot are hidden, and "measure again"
                        // is offered.
                        override fun onFailure(e: String?) {
                            LogHelper.e(TAG," Ecg" + e)
                            // show measuring error and measure again button
                            runOnUiThread{

                                findViewById<TextView>(R.id.textViewMeasureAgain).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.textViewMeasuring).visibility = View.GONE
                                findViewById<AnimatedDotsView>(R.id.hrvDotView).visibility = View.GONE
                                findViewById<AnimatedDotsView>(R.id.hrDotView).visibility = View.GONE
                                findViewById<AnimatedDotsView>(R.id.bpDotView).visibility = View.GONE
                                findViewById<AnimatedDotsView>(R.id.stressDotView).visibility = View.GONE
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Formats the current time in the device's default time zone as yyyy-MM-dd'T'HH:mm:ss, with no
     * zone suffix.
     */
    fun getCurrentTime(): String{
        val currentTimeMillis = System.currentTimeMillis()
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        return sdf.format(Date(currentTimeMillis))
    }

    /**
     * Clears the heart-rate lists, sets fatigue and stress to 0 (which their observers ignore),
     * starts the ECG, returns every view to its measuring state and refills userInfo from the
     * profile.
     */
    private fun resetMeasurement(){
            viewModel.hrList.clear()
        viewModel.filteredList.clear()
        viewModel.fatigueValue.value = 0
        viewModel.stressValue.value = 0
        // The ECG starts before userInfo is refilled. userInfo is not read until stopEcgAndSync,
        // which runs after the timer.
        startRawEcg()

            findViewById<TextView>(R.id.tv_hrv_1790).visibility = View.GONE
            findViewById<TextView>(R.id.tv_hr_1790).visibility = View.GONE
            findViewById<TextView>(R.id.tv_bp_1790).visibility = View.GONE
            findViewById<CustomSeekBar>(R.id.seekbar_fatigue).visibility = View.GONE
            findViewById<SeekBar>(R.id.seekbar_fatigue_indicator).visibility = View.GONE
            findViewById<CustomSeekBar>(R.id.seekbar_stress).visibility = View.GONE
            findViewById<SeekBar>(R.id.seekbar_stress_indicator).visibility = View.GONE
            findViewById<TextView>(R.id.tv_stress_1790).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.graphButtonConstraintLayout).visibility = View.GONE
            findViewById<TextView>(R.id.textViewMeasureAgain).visibility = View.GONE
            findViewById<TextView>(R.id.textViewMeasuring).visibility = View.VISIBLE

            findViewById<AnimatedDotsView>(R.id.hrDotView).visibility = View.VISIBLE
            findViewById<AnimatedDotsView>(R.id.hrvDotView).visibility = View.VISIBLE
            findViewById<AnimatedDotsView>(R.id.bpDotView).visibility = View.VISIBLE
            findViewById<AnimatedDotsView>(R.id.stressDotView).visibility = View.VISIBLE
            findViewById<AnimatedDotsView>(R.id.hrDotView).startAnimation()
            findViewById<AnimatedDotsView>(R.id.hrvDotView).startAnimation()
            findViewById<AnimatedDotsView>(R.id.bpDotView).startAnimation()
            findViewById<AnimatedDotsView>(R.id.stressDotView).startAnimation()


        // userInfo entries are overwritten, never cleared, so a field missing this time keeps its
        // value from an earlier reset.
        val sessionManager =SessionManager.getInstance(this)
        val userDetails = sessionManager.userDetails

        val name = userDetails.name

        val dob = userDetails.dob
        var gender = userDetails.gender
        var age = 0

        val weight = userDetails.weight
        val height = userDetails.height

        // dob is parsed as yyyy-MM-dd. A null dob or a parse failure is swallowed and leaves age
        // at 0, which omits the Age entry.
        try {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val date = simpleDateFormat.parse(dob!!)
            val dobCal = Calendar.getInstance()
            dobCal.time = date


            age = PayUtils.getAge(dobCal)

        } catch (e: Exception) {
        }

        if (name != null) {
            userInfo["Name"] = name
        }
        if (gender != null) {
            userInfo["Gender"] = gender
        }
        if (age != 0) {
            userInfo["Age"] = "" + age
        }
        // The unit is appended with no space, so "170" becomes "170Cms".
        if (height != null)
            userInfo["Height"] = height + "Cms"


        if (weight != null)
            userInfo["Weight"] = weight + "Kg"
    }

    /**
     * Fetches today's steps, wires button2, sets up the pager and the observers, shows the measure
     * layout and hides the temperature and live HR cards. resetMeasurement is then scheduled after
     * 4 s.
     */
    fun init() {

        fetchTodaysSteps()
        findViewById<Button>(R.id.button2).setOnClickListener(View.OnClickListener {
            // isStart true means start: the label becomes "Stop" and live steps are scheduled.
            // Otherwise the screen is torn down and finished.
            if (isStart) {
                findViewById<Button>(R.id.button2).text = "Stop"
                handler.postDelayed({
                    // start live steps after 5 seconds wait
                    viewModel.startLiveSteps()
                }, 5000)
                isStart = false
            } else {
                // Drops every pending handler task, including a resetMeasurement or live-steps
                // start that has not run yet.
                handler.removeCallbacksAndMessages(null)
                viewModel.stopLiveSteps()
                finish()
                isStart = true
            }
        })

        setupPager()
        observeLiveData()

        findViewById<ConstraintLayout>(R.id.measure_layout).visibility = View.VISIBLE

        findViewById<CardView>(R.id.cv_temperature).visibility = View.GONE
        findViewById<TextView>(R.id.textView38).visibility = View.GONE
        findViewById<CardView>(R.id.cv_live_hr).visibility = View.GONE
        findViewById<TextView>(R.id.textView39).visibility = View.GONE

        // start measuring after 4 seconds wait
        handler.postDelayed({
            resetMeasurement()
        } , 4000)

    }

    /**
     * The back arrow and the "exit" text both route through onBackPressed, so both ask for
     * confirmation.
     */
    fun initToolbar() {
        findViewById<TextView>(R.id.toolbar_title).text =
            getString(R.string.live_status)
        findViewById<ImageView>(R.id.toolbar_back_arrow).setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        findViewById<TextView>(R.id.save).text = getString(R.string.exit)
        findViewById<TextView>(R.id.save).visibility = View.VISIBLE
        findViewById<TextView>(R.id.save).setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
    }

    /**
     * Back never finishes directly. Only the dialog's "Yes" does.
     */
    override fun onBackPressed() {
        showExitConfirmation()
    }

    /**
     * typeFace and viewModel must be assigned before init(), because init() registers observers
     * and makes calls that use both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_1790_live_updates)
        initToolbar()
        // change Bp to Fatigue
        findViewById<TextView>(R.id.bpText1).text = getString(R.string.fatigue)
        findViewById<ImageView>(R.id.bpImageView).setImageResource(R.drawable.ic_fatigue)
        findViewById<ImageView>(R.id.bpImageView).clearColorFilter()
        findViewById<ImageView>(R.id.bpImageView).imageTintList = null

        // grey out sleep
        if (!BleApiManager.getInstance(this).getBleApi()
                .getDeviceSupportedFeatures().isSleepSupported) {
            findViewById<ConstraintLayout>(R.id.sleep_layout).setBackgroundResource(com.renvaria.virtualrun.R.drawable.ic_card_grey_border_bg)
            findViewById<ImageView>(R.id.img_sleep)
                .setColorFilter(ContextCompat.getColor(this, com.renvaria.virtualrun.R.color.color_4a4a4a))
        }

        // Both seekbars are given the three colour bands and redrawn.
        findViewById<CustomSeekBar>(R.id.seekbar_fatigue).initData(createProgressItems())
        findViewById<CustomSeekBar>(R.id.seekbar_fatigue).invalidate();

        findViewById<CustomSeekBar>(R.id.seekbar_stress).initData(createProgressItems())
        findViewById<CustomSeekBar>(R.id.seekbar_stress).invalidate();

        findViewById<TextView>(R.id.tv_sleep).text = "--"

        // getFont can return null, in which case !! throws here.
        typeFace = ResourcesCompat.getFont(this, com.renvaria.virtualrun.R.font.roboto_regular)!!
        viewModel =
            ViewModelProviders.of(this).get(ViewModelActivityLiveHealthUpdates::class.java)
        if (syncManager == null) syncManager = SyncManager.getInstance()

        init()

        findViewById<TextView>(R.id.textViewMeasureAgain).setOnClickListener(View.OnClickListener {
            resetMeasurement()
        })

        findViewById<Button>(R.id.buttonMeasure).setOnClickListener(View.OnClickListener {
            resetMeasurement()
        })

        // export button
        findViewById<Button>(R.id.buttonExport).setOnClickListener{
            // Export is possible only after a successful sync has set ecgURL. Otherwise a short
            // toast is shown.
            if (ecgURL != null && ecgURL!!.isNotEmpty()) {

                val shareData = ShareData()
                shareData.setEcgURL(ecgURL)
                val caloriesPageTitle: String =
                    this.getResources().getString(R.string.ecg)
                AppNavigator.navigateToShareScreen(this, shareData, caloriesPageTitle)

            } else {
                Toast.makeText(
                    this,
                    getString(com.renvaria.virtualrun.R.string.no_data_available),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Independent of init's 4 s measurement delay, live steps start 2 s after creation.
        handler.postDelayed({
            // start live steps after 2 seconds wait
            viewModel.startLiveSteps()
        }, 2000)

    }

    /**
     * Stops the view model's timer and websocket whenever the screen leaves the foreground.
     * onResume restarts the websocket.
     */
    override fun onPause() {
        super.onPause();
        viewModel.stopTimer()
        viewModel.stopWebSocket()

    }

    override fun onResume() {
        super.onResume()
        viewModel.startWebSocket()
    }

    /**
     * Pending handler tasks are dropped only when finishing. The timer is cancelled and
     * stopEcgAndSync runs on every stop, even if the timer already finished and synced.
     */
    override fun onStop() {
       // stop measuring if user exits screen
        if (isFinishing) handler.removeCallbacksAndMessages(null)
        measureTimer.cancel()

        stopEcgAndSync()

        super.onStop()
    }

}
