/*
 * A screen that shows live readings from a connected BLE wearable (steps, calories, distance,
 * heart rate, blood pressure, temperature, HRV and last night's sleep) and stores each reading
 * with a server-formatted timestamp in the view model's liveUpdateData. onCreate sets up the
 * toolbar, font and view model, then calls init. init asks once for today's step totals, starts
 * the loading animations, schedules live steps after 5 seconds and calls observeLiveData, whose
 * LiveData observers are tied to this activity's lifecycle. Each value is shown with its unit
 * shrunk to 70% and drawn in the loaded typeface. The stop button or back finishes the screen, and
 * the view model's web socket runs only between onResume and onPause.
 */
package com.renvaria.android.leonardo.dashboard

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.request.TodaysStepsDataRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.TodaysStepsResponse
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.FontSpan
import com.renvaria.android.leonardo.utils.PagerContainer
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.sleepalgorithm.filtering.SleepData
import com.renvaria.android.sleepalgorithm.filtering.StrideParsedSleepDataV2
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.timex.R
import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.repository.sleep.SleepRepository
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.CurrentStepsValue
import com.renvaria.utils.eventmodels.LiveSteps
import com.renvaria.utils.eventmodels.OnBleCommandError
import com.renvaria.utils.utility.AppUtils

import kotlinx.android.synthetic.main.activity_live_updates.*

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ActivityLiveHealthUpdates : BaseActivity() {

    /**
     * Assigned in onCreate before init runs, because init, the step callback and every observer
     * read it; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ViewModelActivityLiveHealthUpdates
    /**
     * Flag for the stop button. It starts false, so the first press takes the stop-and-finish
     * branch. A press while it is true relabels the button and schedules live steps again.
     */
    var isStart = false
    /**
     * Holds the repository's sleep stream for today so observeLiveData can observe it with this
     * activity as lifecycle owner.
     */
    var dailySleepLiveData: LiveData<List<SleepDataModelForLastNight>>? = null
    /**
     * Font for the unit suffixes. It is loaded in onCreate, and the null result of getFont is
     * rejected there with !!.
     */
    lateinit var typeFace: Typeface
    /**
     * Handler created on the thread that builds the activity. The stop path clears all of its
     * pending callbacks, which cancels the delayed start posted in init.
     */
    private val liveStepsHandler = Handler()

    /**
     * One-shot request for today's totals. Its response fills the steps, calories and distance
     * cards before the live stream sends anything.
     */
    fun loadTodaysSteps() {

        val todaysStepsDataRequest = TodaysStepsDataRequest.Builder().build()
        BleApiManager.getInstance(this).getBleApi().getData(
            todaysStepsDataRequest,
            object : DataResultListener {
                override fun onDataResponse(response: BleBaseResponse) {

                    // Other response types, and a response with no step data, are ignored, so the
                    // cards keep their current text.
                    if (response.responseData is TodaysStepsResponse) {

                        val stepsResponse = response.responseData as TodaysStepsResponse

                        if (stepsResponse.todaysStepsData != null) {

                            val todaysStepsData =
                                stepsResponse.todaysStepsData!!

                            val todaysSteps = todaysStepsData.totalSteps

                            // Height and weight are stored as strings and parsed with
                            // Integer.parseInt, which throws NumberFormatException if the stored
                            // text is not a whole number.
                            val distance =
                                AppUtils.calculateDistance(
                                    todaysSteps,
                                    Integer.parseInt(
                                        SessionManager.getInstance(this@ActivityLiveHealthUpdates)
                                            .getUserDetails().height
                                    )
                                )

                            val calory =
                                AppUtils.calculateCalories(
                                    todaysSteps,
                                    Integer.parseInt(
                                        SessionManager.getInstance(this@ActivityLiveHealthUpdates)
                                            .getUserDetails().height
                                    ),
                                    Integer.parseInt(SessionManager.getInstance(this@ActivityLiveHealthUpdates).getUserDetails().weight)
                                )

                            // The result is wrapped in CurrentStepsValue so calories become a
                            // Float. Only the model's fields and the views below use it.
                            val liveSteps =
                                CurrentStepsValue(todaysSteps, distance, calory.toFloat())

                            // The latest totals and their time are kept in liveUpdateData, and
                            // later live updates overwrite them.
                            viewModel.liveUpdateData.totalSteps = todaysSteps

                            viewModel.liveUpdateData.cal = liveSteps.calories.toInt()

                            viewModel.liveUpdateData.distance = liveSteps.distance

                            viewModel.liveUpdateData.stepsRecordedDate =
                                viewModel.getSeverTime(System.currentTimeMillis())

                            tv_steps.text = todaysSteps.toString()
                            // cal is an Int, so 245 calories show as "245 cal".
                            val text = viewModel.liveUpdateData.cal.toString() + " cal"
                            val calories = SpannableString(text)
                            // The span starts at "cal" and runs to the end, so only the unit is
                            // drawn at 70% size. EXCLUSIVE_INCLUSIVE means text added at the end
                            // would take the span too.
                            calories.setSpan(
                                RelativeSizeSpan(0.7f),
                                calories.indexOf("cal"),
                                calories.length,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            calories.setSpan(
                                FontSpan(typeFace),
                                calories.indexOf("cal"),
                                calories.length,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )

                            tv_calories.text = calories

                            // Distance is divided by 1000 and printed with two decimals and an
                            // English decimal point, so 2500 becomes "2.50 km".
                            val value =
                                String.format(Locale.ENGLISH, "%.2f km", (viewModel.liveUpdateData.distance / 1000f))
                            val distanceData = SpannableString(value)
                            distanceData.setSpan(
                                RelativeSizeSpan(0.7f),
                                distanceData.indexOf("km"),
                                distanceData.length,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            distanceData.setSpan(
                                FontSpan(typeFace),
                                distanceData.indexOf("km"),
                                distanceData.length,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )

                            tv_distance.text = distanceData

                        }
                    }
                }

                // Failure is not shown here. A message is posted on the event bus as
                // OnBleCommandError for whichever subscriber shows it.
                override fun onDataError(error: BleBaseError) {
                    CoveEventBusManager.getInstance().eventBus.post(
                        OnBleCommandError(
                            getString(
                                R.string.daily_steps_failure_msg
                            )
                        )
                    )
                }
            })
    }

    /**
     * Subscribes to the BLE live streams, the sleep data and the view model's HRV value. Observers
     * owned by this activity stop delivering once it is destroyed.
     */
    fun observeLiveData() {

        // Each live step count gets calories and distance derived from the stored height and
        // weight, just as in the one-shot request.
        BleApiManager.getInstance(this).getBleApi().registerLiveStepsData().observe(
            this,
            Observer { stepsData ->
                val stepCount = stepsData!!.liveSteps
                val calory = AppUtils.calculateCalories(
                    stepCount,
                    Integer.parseInt(SessionManager.getInstance(this).getUserDetails().height),
                    Integer.parseInt(SessionManager.getInstance(this).getUserDetails().weight)
                ).toDouble()
                val distance = AppUtils.calculateDistance(
                    stepCount,
                    Integer.parseInt(SessionManager.getInstance(this).getUserDetails().height)
                )
                val liveSteps =
                    LiveSteps(stepCount, calory.toFloat(), distance)
                // The derived values are posted on the event bus as LiveSteps so other screens can
                // follow them, as well as being shown here.
                CoveEventBusManager.getInstance().eventBus.post(liveSteps)

                viewModel.liveUpdateData.totalSteps = stepCount

                viewModel.liveUpdateData.cal = calory.toInt()

                viewModel.liveUpdateData.distance = distance

                viewModel.liveUpdateData.stepsRecordedDate =
                    viewModel.getSeverTime(System.currentTimeMillis())

                tv_steps.text = stepCount.toString()

                // calory is a Double here, so its Int value is rendered, like "245 cal", matching
                // the one-shot path.
                val text = "${calory.toInt()} cal"
                val calories = SpannableString(text)
                calories.setSpan(
                    RelativeSizeSpan(0.7f),
                    calories.indexOf("cal"),
                    calories.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                calories.setSpan(
                    FontSpan(typeFace),
                    calories.indexOf("cal"),
                    calories.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                tv_calories.text = calories

                // 1234 gives "1.23 km". The live path writes this text to disTv.
                val value =
                    String.format(Locale.ENGLISH, "%.2f km", (distance / 1000f))
                val distanceData = SpannableString(value)
                distanceData.setSpan(
                    RelativeSizeSpan(0.7f),
                    distanceData.indexOf("km"),
                    distanceData.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                distanceData.setSpan(
                    FontSpan(typeFace),
                    distanceData.indexOf("km"),
                    distanceData.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )

                disTv.text = distanceData
            })

        // A health packet can carry heart rate, stress, RR and blood pressure. Each part is
        // checked on its own, so one packet may update several cards.
        BleApiManager.getInstance(this).getBleApi().registerLiveHealthData().observe(
            this,
            Observer { t ->
                viewModel.filteredList.add(t!!.rr)

                // A heart rate of 0 is treated as no reading, so the card keeps its last value and
                // its animation keeps running.
                if (t.heartRate != 0) {

                    val newTime = System.currentTimeMillis()

                    viewModel.liveUpdateData.heartRate = t.heartRate
                    // Stress comes in the same packet as heart rate and is stamped with the same
                    // time.
                    viewModel.liveUpdateData.stressLevel = t.stress

                    viewModel.liveUpdateData.heartRateRecordedDate = viewModel.getSeverTime(newTime)
                    viewModel.liveUpdateData.stressLevelRecordedDate = viewModel.getSeverTime(newTime)

                    val text = "" + t.heartRate + " bpm"
                    val heartRate = SpannableString(text)
                    heartRate.setSpan(
                        RelativeSizeSpan(0.7f),
                        heartRate.indexOf("bpm"),
                        heartRate.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    heartRate.setSpan(
                        FontSpan(typeFace),
                        heartRate.indexOf("bpm"),
                        heartRate.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )

                    tv_hr.text = heartRate

                    // The first valid reading stops the heart-rate card's loading animation and
                    // hides it.
                    adv_1.stopAnimation()
                    adv_1.visibility = View.GONE
                }

                // BP
                if (BleApiManager.getInstance(this).getBleApi()
                        .getDeviceSupportedFeatures().isBpSupported &&
                    t.diastolicBp != 0 &&
                    t.systolicBp != 0) {

                    val newTime = System.currentTimeMillis()

                    viewModel.liveUpdateData.byDiastolic = t.diastolicBp
                    viewModel.liveUpdateData.bpSystolic = t.systolicBp

                    viewModel.liveUpdateData.bpRecordedDate = viewModel.getSeverTime(newTime)
                    viewModel.saveBpReading(t.systolicBp, t.diastolicBp)
                }

                // Display depends only on both values being nonzero, so 120 and 80 show as "120/80
                // mmHg" with "mmHg" shrunk.
                if (t.systolicBp != 0 && t.diastolicBp != 0) {

                    val text = "${t.systolicBp}/${t.diastolicBp} mmHg"
                    val bpString = SpannableString(text)
                    bpString.setSpan(
                        RelativeSizeSpan(0.7f),
                        bpString.indexOf("mmHg"),
                        bpString.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    bpString.setSpan(
                        FontSpan(typeFace),
                        bpString.indexOf("mmHg"),
                        bpString.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )

                    tv_bp.text = bpString

                    adv_3.stopAnimation()
                    adv_3.visibility = View.GONE
                }
            })

        BleApiManager.getInstance(this).getBleApi().registerForLiveTemperatureData().observe(
            this,
            Observer { data ->

                if (data != null) {

                    // "#.##" keeps at most two decimals and drops trailing zeros, with English
                    // symbols, so 36.456 shows as "36.46" and 37.0 as "37".
                    val df = DecimalFormat("#.##")
                    df.decimalFormatSymbols = DecimalFormatSymbols(Locale.ENGLISH)

                    // The unit setting is read each time a reading arrives, so a change in
                    // settings applies from the next reading.
                    val isFahrenheit = UserDataManager.getInstance(this@ActivityLiveHealthUpdates).isTemperatureUnitInFahrenheit

                    if (isFahrenheit) {
                        tv_temperature.text =
                            PayUtils.getTemperatureInFahrenheit(data.temperature)
                                .toString() + " " + resources.getString(R.string.fahrenheit_symbol)
                    } else {
                        tv_temperature.text =
                            (df.format(data.temperature).toString() + " " + resources.getString(R.string.celcis_symbol))
                    }

                    adv_4.stopAnimation()
                    adv_4.visibility = View.GONE

                    // The stored value is the raw reading, whichever unit is shown on screen.
                    viewModel.liveUpdateData.bodyTemperature = data.temperature

                    viewModel.liveUpdateData.bodyTemperatureRecordedDate =
                        viewModel.getSeverTime(System.currentTimeMillis())
                }
            })

        val sleepRepository =
            SleepRepository.getInstance(this)
        // The sleep stream for the current calendar day, selected by the connected device's MAC
        // address.
        dailySleepLiveData = sleepRepository.getHourlyDataWithoutFlowValidator(
            Calendar.getInstance(),
            BleApiManager.getInstance(this).getBleApi().getMacAddress()
        )

        dailySleepLiveData?.observe(this, Observer {
            // An empty list skips parsing and shows zero hours and zero minutes.
            if (!it!!.isEmpty()) {
                // one byte per minute of the day
                val dailySleepData = ByteArray(1440)
                var index = 0
                for (i in it.indices) {

                    val sleepData = it[i]

                    for (codeValue in sleepData.codevalue) {

                        if (codeValue != null) {
                            // Each code value fills the next minute slot in row order, and a null
                            // code is stored as -1.
                            dailySleepData[index] = codeValue.toByte()
                        } else {
                            dailySleepData[index] = -1
                        }
                        index++
                    }
                }

                var strideParsedSleepDataV2: StrideParsedSleepDataV2? = null

                // If the parser throws on this buffer, the stack trace is printed and the observer
                // returns, so tv_sleep keeps its old text and no sleep fields change.
                try {
                    strideParsedSleepDataV2 = StrideParsedSleepDataV2(
                        dailySleepData,
                        SleepData.SUPPORTED_ENCODING.ENCODING_NONE
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@Observer
                }

                val sleepDataModel =
                    strideParsedSleepDataV2!!.getSleepDataModel()
                val timeFormat =
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)

                // An hour of -1 means no start time, so the current time is kept. A start hour of
                // 12 or later is moved to the previous day: 22:30 becomes yesterday 22:30, while
                // 06:10 stays today.
                val startTime = Calendar.getInstance()
                if (sleepDataModel.sleepStartHour != -1) {
                    startTime.set(Calendar.HOUR_OF_DAY, sleepDataModel.sleepStartHour)
                    startTime.set(Calendar.MINUTE, sleepDataModel.sleepStartMinute)
                    if (sleepDataModel.sleepStartHour >= 12) {
                        startTime.add(
                            Calendar.DAY_OF_YEAR, -1
                        )
                    }
                }

                viewModel.getSeverTime(startTime.timeInMillis)

                val endTime = Calendar.getInstance()
                // Same rule for the end time: 07:15 stays today, and an end hour of 12 or later
                // moves back one day.
                if (sleepDataModel.sleepEndHour != -1) {
                    endTime.set(Calendar.HOUR_OF_DAY, sleepDataModel.sleepEndHour)
                    endTime.set(Calendar.MINUTE, sleepDataModel.sleepEndMinute)
                    if (sleepDataModel.sleepEndHour >= 12) {
                        endTime.add(
                            Calendar.DAY_OF_YEAR, -1
                        )
                    }
                }

                viewModel.getSeverTime(endTime.timeInMillis)

                // countTotalSleep is in minutes. This tests whole hours above 1, so 125 minutes
                // gives 2 and takes the first branch, and 90 minutes gives 1 and takes the else
                // branch.
                if (sleepDataModel.countTotalSleep / 60 > 1) {

                    viewModel.liveUpdateData.totalSleep = sleepDataModel.countTotalSleep
                    viewModel.liveUpdateData.deepSleep =
                        sleepDataModel.countOfDeepSleepMinutes
                    viewModel.liveUpdateData.lightSleep =
                        sleepDataModel.countOfLightSleepMinutes
                    viewModel.liveUpdateData.awake = sleepDataModel.countOfAwakeMinutes

                    viewModel.liveUpdateData.startSleepDate =
                        viewModel.getSeverTime(startTime.timeInMillis)
                    viewModel.liveUpdateData.endSleepDate =
                        viewModel.getSeverTime(endTime.timeInMillis)

                    // 435 minutes becomes "7 hr 15 min" when the resource strings are "hr" and
                    // "min".
                    tv_sleep.text =
                        (sleepDataModel.countTotalSleep / 60).toString() + " " + resources.getString(
                            R.string.hr
                        ) + " " +
                                (sleepDataModel.countTotalSleep % 60).toString() + " " + resources.getString(
                            com.renvaria.virtualrun.R.string.min
                        )

                } else {

                    // Same stores and same text format as the first branch. The hours and minutes
                    // come from integer division and remainder by 60.
                    viewModel.liveUpdateData.totalSleep = sleepDataModel.countTotalSleep
                    viewModel.liveUpdateData.deepSleep =
                        sleepDataModel.countOfDeepSleepMinutes
                    viewModel.liveUpdateData.lightSleep =
                        sleepDataModel.countOfLightSleepMinutes
                    viewModel.liveUpdateData.awake = sleepDataModel.countOfAwakeMinutes

                    viewModel.liveUpdateData.startSleepDate =
                        viewModel.getSeverTime(startTime.timeInMillis)
                    viewModel.liveUpdateData.endSleepDate =
                        viewModel.getSeverTime(endTime.timeInMillis)

                    tv_sleep.text =
                        (sleepDataModel.countTotalSleep / 60).toString() + " " + resources.getString(
                            R.string.hr
                        ) + " " +
                                (sleepDataModel.countTotalSleep % 60).toString() + " " + resources.getString(
                            com.renvaria.virtualrun.R.string.min
                        )

                }
            } else {

                tv_sleep.text = AppConstants.ZERO.value + " " + resources.getString(R.string.hr) + " " +
                        AppConstants.ZERO.value + " " + resources.getString(com.renvaria.virtualrun.R.string.min)

            }

            // The spans below find the literal "hr" and "min" in the text shown and cover 2 and 3
            // characters from there, so only the unit words shrink and take the font.
            val sleep = tv_sleep.text

            val sleepString = SpannableString(sleep)
            sleepString.setSpan(
                RelativeSizeSpan(0.7f),
                sleep.indexOf("hr"),
                sleep.indexOf("hr") + 2,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            sleepString.setSpan(
                RelativeSizeSpan(0.7f),
                sleep.indexOf("min"),
                sleep.indexOf("min") + 3,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            sleepString.setSpan(
                FontSpan(typeFace),
                sleep.indexOf("hr"),
                sleep.indexOf("hr") + 2,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            sleepString.setSpan(
                FontSpan(typeFace),
                sleep.indexOf("min"),
                sleep.indexOf("min") + 3,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            tv_sleep.text = sleepString
        })

        // HRV comes from the view model rather than straight from the BLE streams.
        viewModel.hrvValue.observe(this, Observer {

            // A value of 0 is skipped, so the card keeps loading until a nonzero HRV arrives.
            if (it == null || it != 0) {
                tv_hrv.text = "" + it
                adv_2.stopAnimation()
                adv_2.visibility = View.GONE
            }

        })

    }

    /**
     * Sets up the screen in order: the one-shot step request, the loading animations, the stop
     * button, the pager, the delayed live-step start, the observers and the visibility of the
     * blood pressure card.
     */
    fun init() {

        loadTodaysSteps()

        // The four animations mark the heart-rate, HRV, blood-pressure and temperature cards as
        // waiting. Each observer stops its card's animation on its first valid reading.
        adv_1.startAnimation()
        adv_2.startAnimation()
        adv_3.startAnimation()
        adv_4.startAnimation()

        button2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (isStart) {

                    button2.text = getString(R.string.stop)

                    // This delay runs on a new Handler, not liveStepsHandler, so
                    // removeCallbacksAndMessages on liveStepsHandler does not cancel it.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            viewModel.startLiveSteps()
                        }
                    }, 5000)

                    isStart = false

                } else {

                    // Pending delayed starts are dropped before stopping, so live steps are not
                    // restarted after the screen finishes.
                    liveStepsHandler.removeCallbacksAndMessages(null)
                    viewModel.stopLiveSteps()

                    finish()

                    isStart = true

                }

            }
        })

        val pager = findViewById<View>(R.id.viewpagger) as PagerContainer

        // The pager is driven by RMTrackingPagerAdapter, and the circle indicator is bound to the
        // same pager so it follows page changes.
        pager.adapter = RMTrackingPagerAdapter(supportFragmentManager)

        circlePageIndicator.setViewPager(pager)

        // Live steps start 5 seconds after setup, and stopping through the button in that time
        // cancels the start.
        liveStepsHandler.postDelayed(object : Runnable {
            override fun run() {
                viewModel.startLiveSteps()
            }
        }, 5000)

        // Observers are registered after the one-shot request is sent, and either can update the
        // step views first.
        observeLiveData()

        // The blood pressure card and its title are shown only when the device reports the
        // feature. The health observer applies the same test before saving.
        if (BleApiManager.getInstance(this).getBleApi()
                .getDeviceSupportedFeatures().isBpSupported
        ) {

            cv_bp.visibility = View.VISIBLE
            tv_bp_title.visibility = View.VISIBLE

        } else {

            cv_bp.visibility = View.GONE
            tv_bp_title.visibility = View.GONE

        }

    }

    /**
     * Sets the shared toolbar's title, and its back arrow goes through onBackPressed so live steps
     * are stopped as well.
     */
    fun initToolbar() {

        val toolbarTitle = findViewById<TextView>(com.renvaria.leaderboard.R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.measuring)

        findViewById<ImageView>(com.renvaria.leaderboard.R.id.toolbar_back_arrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The button click runs after the normal back handling. With isStart false it stops live
        // steps, clears the pending start and calls finish.
        button2.performClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_updates)
        initToolbar()
        // The font is loaded before init because every observer and the step callback build their
        // spans with it.
        typeFace = ResourcesCompat.getFont(this, com.renvaria.virtualrun.R.font.roboto_regular)!!
        // The view model comes from ViewModelProviders scoped to this activity, so the same
        // instance is returned after a configuration change.
        viewModel = ViewModelProviders.of(this).get(ViewModelActivityLiveHealthUpdates::class.java)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The view model's timer and web socket stop whenever the screen leaves the foreground and
        // the socket restarts in onResume. The BLE LiveData observers pause and resume through the
        // lifecycle on their own.
        viewModel.stopTimer()
        viewModel.stopWebSocket()
    }

    override fun onResume() {
        super.onResume()
        viewModel.startWebSocket()
    }

}
