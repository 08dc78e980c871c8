/*
 * Shows a live health screen for the connected band. It subscribes to the BLE live streams (ECG,
 * steps, heart rate and temperature) and to today's sleep records from the repository, renders
 * each reading into its TextView with a smaller, re-fonted unit suffix, and copies the readings
 * into the view model's liveUpdateData with a timestamp from getSeverTime. onCreate runs init,
 * which sets up the pager and observers and then branches on the session's device type: the j1790
 * device gets the ECG measurement layout and an automatic measurement four seconds later, while
 * other devices get live temperature plus the temperature and heart-rate cards. startMeasurement
 * sends the user's profile fields through SyncManager.syncECGData and, on completion, reads the
 * last ECG summary from ECGRepository. The view model's live steps start two seconds after
 * creation, and its web socket runs between onResume and onPause.
 */
package com.renvaria.android.leonardo.dashboard

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.request.LiveTemperatureControlRequest
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.LiveHealthData
import com.renvaria.android.bleabstract.response.LiveStepsData
import com.renvaria.android.bleabstract.response.LiveTemperatureData
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.dashboard.home.adapters.RemotePagerAdapter
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.AppNavigator
import com.renvaria.android.leonardo.utils.FontSpan
import com.renvaria.android.leonardo.utils.PagerContainer
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleParsedSleepData
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleSleepData
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.android.timex.R
import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.repository.datasync.domainlogic.SyncCompleteListner
import com.renvaria.repository.datasync.domainlogic.SyncManager
import com.renvaria.repository.ecg.ECGRepository
import com.renvaria.repository.sleep.SleepRepository
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.LiveSteps
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.LogHelper
import com.github.mikephil.charting.data.Entry
import com.viewpagerindicator.CirclePageIndicator

import kotlinx.android.synthetic.main.activity_1790_live_updates.*

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.response.LiveECGDataResponse
import com.renvaria.android.bleabstract.response.TodaysStepsResponse
import com.renvaria.android.leonardo.utils.EcgGraphUtil
import com.renvaria.android.theme.compundview.AnimatedDotsView
import com.renvaria.sdk.ble.helper.LogsHelper
import com.renvaria.utils.eventmodels.CurrentStepsValue
import com.renvaria.utils.eventmodels.OnBleCommandError
import com.github.mikephil.charting.charts.LineChart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is itself the Observer for live temperature, so requestLiveTemperature can pass it
 * directly and onChanged below receives those readings.
 */
class Activity1790LiveHealthUpdates : BaseActivity(), Observer<LiveTemperatureData> {

    /**
     * Set in onCreate before init runs; every observer in this class writes into
     * viewModel.liveUpdateData, so no observer may be registered before this lateinit is assigned.
     */
    private lateinit var viewModel: ViewModelActivityLiveHealthUpdates
    /**
     * Holds the repository LiveData for today's hourly sleep records; assigned and observed in
     * observeLiveData.
     */
    var dailySleepLiveData: LiveData<MutableList<SleepDataModelForLastNight?>>? = null
    /**
     * Toggled by button2's click handler; it starts false, so the first click (including the one
     * made from the exit dialog) stops live steps and finishes the activity.
     */
    var isStart = false
    /**
     * Chart entries built from the most recent ECG batch; cleared and refilled on a background
     * thread for each plotted batch.
     */
    private var ecgValues = ArrayList<Entry>()
    /**
     * Raw ECG samples from the latest ECGDATA response; each response replaces the whole list
     * rather than appending to it.
     */
    private var ecgQueue = mutableListOf<Int>()
    /**
     * Running x coordinate for ecgValues; reset to 0 at the start of each batch, so x runs from 0
     * to n-1 for n non-null samples.
     */
    private var xAxisIndex = 0
    /**
     * True while a batch is being converted and drawn. It is set before the background job starts
     * and cleared on the main thread after the chart is populated, so batches that arrive in
     * between only replace ecgQueue.
     */
    private var chartUpdating = false


    val TAG = "Activity1790LiveHealthUpdates"
    /**
     * Obtained in onCreate when still null; startMeasurement dereferences it with !!, so it must
     * not run before onCreate.
     */
    var syncManager: SyncManager? = null
    /**
     * mediaURL of the last ECG summary, set after a measurement syncs; the export button shows a
     * no-data toast while it is null or empty.
     */
    var ecgURL: String? = null
    /**
     * Insertion-ordered profile fields sent with each ECG sync. Keys are only added or
     * overwritten, never removed, so a field that is missing in a later measurement keeps its
     * earlier value.
     */
    private val ecgParams = LinkedHashMap<String, String>()
    /**
     * Created on the first back press and reused afterwards.
     */
    var exitConfirmationDialog: BottomSheetDialogTwoButtons? = null

    /**
     * Loaded in onCreate before init; FontSpan applies it to the unit suffixes of steps, calories,
     * distance and sleep.
     */
    lateinit var typeFace: Typeface


    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Builds the bottom-sheet dialog only once, then shows it only if it is not already showing,
     * so repeated back presses do not stack dialogs.
     */
    fun showExitConfirmation() {
        if (exitConfirmationDialog == null) {
            val title = getString(R.string.confirmation)
            val message = getString(R.string.exit_dialog_message)
            exitConfirmationDialog = BottomSheetDialogTwoButtons(
                this,
                title, message
            )
            exitConfirmationDialog!!.setPositiveButton(getString(R.string.yes), object : View.OnClickListener {
                override fun onClick(v: View?) {
                    exitConfirmationDialog!!.dismiss()
                    // Calls BaseActivity's back handling directly, because calling this class's
                    // onBackPressed here would only reopen the confirmation dialog.
                    super@Activity1790LiveHealthUpdates.onBackPressed()
                    // Runs button2's listener from init; while isStart is false, that listener
                    // stops live steps and calls finish.
                    button2.performClick()
                }

            })
            // Declining only closes the dialog; the activity stays open and its observers keep
            // running.
            exitConfirmationDialog!!.setNegativeButton(getString(R.string.no), object : View.OnClickListener {
                override fun onClick(v: View?) {
                    exitConfirmationDialog!!.dismiss()
                }
            })

        }

        if (!exitConfirmationDialog!!.isShowing) {
            exitConfirmationDialog!!.show()
        }
    }

    /**
     * The toolbar back arrow and the Exit text both call this too, so every one of these exit
     * paths asks for confirmation first.
     */
    override fun onBackPressed() {

        showExitConfirmation()
    }

    /**
     * Registers every stream with this activity as the LifecycleOwner, so by LiveData's rules
     * updates are delivered only while the activity is started and the observers are dropped on
     * destroy. Call it once, after viewModel and typeFace are set.
     */
    fun observeLiveData() {

        // ECG samples and quality results are handled by EcgDataObserver, which holds a reference
        // to this activity.
        BleApiManager.getInstance(this)
            .getBleApi().registerForLiveEcgData().observe(this, EcgDataObserver(this))


        BleApiManager.getInstance(this)
            .getBleApi()
            .registerLiveStepsData()
            .observe(this, Observer<LiveStepsData?> {
                // Uses the band's values for steps, calories and distance unless it reports steps
                // with both calories 0.0 and distance 0. In that case calories and distance are
                // computed from the steps and the profile height and weight. Example: 1200 steps,
                // 0.0 cal, 0 m means both are recomputed; 1200 steps, 45.0 cal, 0 m means the
                // band's values are kept.
                var livestepsValue = it!!.liveSteps
                var caloriesValue = it.calories
                var distanceValue = it.meters
                // The profile height and weight are converted to Int for the AppUtils
                // calculations.
                val height: Int =
                    SessionManager.getInstance(this).userDetails.height.toInt()
                val weight: Int =
                    SessionManager.getInstance(this).userDetails.weight.toInt()
                if (livestepsValue > 0 && caloriesValue == 0.00 && distanceValue == 0) {
                    caloriesValue = AppUtils.calculateCalories(
                        livestepsValue,
                        height,
                        weight
                    ).toDouble()
                    distanceValue =
                        AppUtils.calculateDistance(livestepsValue, height)
                }
                // Posts the same values shown here on the event bus, with calories as Float, so
                // other subscribers see the numbers this screen displays.
                CoveEventBusManager.getInstance().eventBus.post(
                    LiveSteps(
                        livestepsValue,
                        caloriesValue.toFloat(),
                        distanceValue
                    )
                )
                // Stores the steps snapshot with the current time converted through getSeverTime.
                viewModel.liveUpdateData.totalSteps = livestepsValue
                viewModel.liveUpdateData.cal = caloriesValue.toInt()
                viewModel.liveUpdateData.distance = distanceValue
                viewModel.liveUpdateData.stepsRecordedDate =
                    viewModel.getSeverTime(System.currentTimeMillis())

                tv_steps.text = livestepsValue.toString()
                // Calories are shown as the Double's toString plus " cal" (45.0 becomes "45.0
                // cal"). The span covers from the first "cal" to the end, shrinking the suffix to
                // 70% and applying typeFace.
                var calories = caloriesValue.toString().plus(" " + "cal")
                var spannableString1 = SpannableString(calories)
                spannableString1.setSpan(
                    RelativeSizeSpan(0.7f),
                    calories.indexOf("cal", 0, false), spannableString1.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )

                spannableString1.setSpan(
                    FontSpan(typeFace),
                    calories.indexOf("cal", 0, false), spannableString1.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                tv_calories.text = spannableString1


                var formatString = getString(R.string.km)
                var distance =
                    String.format(Locale.ENGLISH, "%.2f $formatString", distanceValue.toDouble() / 1000)

                // Miles are shown only when the user prefers miles and the band reports that it
                // supports distance-unit settings; otherwise kilometres are shown. Example: 2500 m
                // becomes "2.50" followed by the km text, or convertKMToMiles(2.5) with two
                // decimals followed by the mi text.
                var isDistanceUnitInMile =  UserDataManager.getInstance(this).isDistanceUnitInMile
                var distanceToShow = ""
                var distanceText = ""
                if(isDistanceUnitInMile && BleApiManager.getInstance(this).bleApi.deviceSupportedFeatures.isDistanceUnitSettingsSupported){
                    distanceText = getString(R.string.mi_dot)
                    distanceToShow =
                        String.format(
                            Locale.ENGLISH,
                            "%.2f " + distanceText,
                            PayUtils.convertKMToMiles(distanceValue.toDouble() / 1000)
                        )

                }else{
                    distanceText = getString(R.string.km)
                    // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
                    // locale is.
                    distanceToShow =
                        String.format(
                            Locale.ENGLISH,
                            "%.2f " + distanceText,
                            distanceValue.toDouble() / 1000
                        )

                }

                // Reuses the calories variable for the distance text; the unit found by indexOf,
                // through the end of the string, gets the same 70% size and font.
                spannableString1 = SpannableString(distanceToShow)
                spannableString1.setSpan(
                    RelativeSizeSpan(0.7f),
                    distanceToShow.indexOf(distanceText, 0, false), spannableString1.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )

                spannableString1.setSpan(
                    FontSpan(typeFace),
                    distanceToShow.indexOf(distanceText, 0, false), spannableString1.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )

                tv_distance.text = spannableString1

            })

        BleApiManager.getInstance(this)
            .getBleApi()
            .registerLiveHealthData()
            .observe(this, Observer<LiveHealthData?> {

                // The time is captured once so the stored timestamp matches the moment this
                // reading arrived.
                val currentTimeMillis = System.currentTimeMillis()

                // A heart rate of 0 or less is ignored, leaving both the displayed value and the
                // stored heart rate unchanged.
                if (it!!.heartRate > 0) {
                    viewModel.liveUpdateData.heartRate = it.heartRate
                    viewModel.liveUpdateData.heartRateRecordedDate =
                        viewModel.getSeverTime(currentTimeMillis)
                    tv_livehr.text = "${it.heartRate}"

                }

            })


        // Queries sleep for the current day and the connected band's MAC address; the query runs
        // once, when observeLiveData is called.
        dailySleepLiveData =
            SleepRepository.getInstance(this).getHourlyDataWithoutFlowValidator(
                Calendar.getInstance(),
                BleApiManager.getInstance(this).bleApi.macAddress
            )


        dailySleepLiveData?.observe(this, Observer<MutableList<SleepDataModelForLastNight?>?> {

            // A non-empty list is rebuilt into a day-long minute array and parsed; an empty list
            // shows "0 hr 0 min" instead.
            if (it?.isNotEmpty()!!) {
                // one byte per minute of the day, unset minutes stay 0xFF
                val data = ByteArray(60 * 24)
                Arrays.fill(data, 0, data.size, 0xFF.toByte())
                // The code values of all records are written back to back in list order from
                // minute 0; a null code becomes 0xFF, the same as a minute with no data.
                var bytePosition = 0
                for (sleepData in it!!) {
                    for (single in sleepData!!.codevalue!!) {
                        data[bytePosition++] = single?.toByte() ?: 0xFF.toByte()
                    }
                }
                var sleepData: JStyleParsedSleepData?=null
                try {


                     // The raw minute bytes are parsed without decoding (ENCODING_NONE); any
                     // exception is only printed.
                     sleepData =
                        JStyleParsedSleepData(
                            data,
                            JStyleSleepData.SUPPORTED_ENCODING.ENCODING_NONE
                        )
                }catch (e:Exception){
                    e.printStackTrace()
                }
                // If parsing threw above, sleepData is still null and this reading is skipped.
                val sleepModel = sleepData?.sleepDataModel ?: return@Observer

                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                // The start time is today's date with the parsed start hour and minute; seconds
                // and milliseconds are left from the current time, and an hour of -1 leaves the
                // whole time at now.
                val sleepStartDateCalendar = Calendar.getInstance()

                sleepStartDateCalendar.apply {
                    if (sleepModel.sleepStartHour != -1) {
                        this[Calendar.HOUR_OF_DAY] = sleepModel.sleepStartHour
                        this[Calendar.MINUTE] = sleepModel.sleepStartMinute
                        // A start hour of 12 or later is moved to the previous day. Example:
                        // viewed at 07:00 on the 5th, a 23:10 start becomes 23:10 on the 4th,
                        // while a 01:30 start stays on the 5th.
                        if (sleepModel.sleepStartHour >= 12) {
                            add(Calendar.DAY_OF_YEAR, -1)
                        }
                    }
                }
                val sleepStartDateTimeInUTC: String =
                    sdf.format(sleepStartDateCalendar.time)

                val sleepEndDateCalendar = Calendar.getInstance()
                // The end time follows the same rule as the start; an end at 06:45 stays today,
                // and an end at 13:00 or later moves to yesterday.
                sleepEndDateCalendar.apply {
                    if (sleepModel.sleepEndHour != -1) {
                        this[Calendar.HOUR_OF_DAY] = sleepModel.sleepEndHour
                        this[Calendar.MINUTE] = sleepModel.sleepEndMinute
                        if (sleepModel.sleepEndHour >= 12) {
                            add(Calendar.DAY_OF_YEAR, -1)
                        }
                    }
                }
                val sleepEndDateTimeInUTC: String =
                    sdf.format(sleepEndDateCalendar.time)

                // countTotalSleep is in minutes and uses integer division, so the condition holds
                // from 120 minutes on (119 / 60 = 1). Both paths store the four sleep counts and
                // the start and end times, and format the text as hours and remaining minutes: 445
                // minutes becomes "7 hr 25 min".
                if (sleepModel.countTotalSleep / 60 > 1) {


                    viewModel.liveUpdateData.totalSleep = sleepModel.countTotalSleep
                    viewModel.liveUpdateData.deepSleep = sleepModel.countOfDeepSleepMinutes
                    viewModel.liveUpdateData.lightSleep = sleepModel.countOfLightSleepMinutes
                    viewModel.liveUpdateData.awake = sleepModel.countOfAwakeMinutes
                    viewModel.liveUpdateData.startSleepDate =
                        viewModel.getSeverTime(sleepStartDateCalendar.timeInMillis)
                    viewModel.liveUpdateData.endSleepDate =
                        viewModel.getSeverTime(sleepEndDateCalendar.timeInMillis)



                    tv_sleep.text =
                        "${sleepModel.countTotalSleep / 60}" + " " + resources.getString(R.string.hr) + " " + "${sleepModel.countTotalSleep % 60}" + " " + resources.getString(
                            R.string.min
                        )

                } else{

                    viewModel.liveUpdateData.totalSleep = sleepModel.countTotalSleep
                    viewModel.liveUpdateData.deepSleep = sleepModel.countOfDeepSleepMinutes
                    viewModel.liveUpdateData.lightSleep = sleepModel.countOfLightSleepMinutes
                    viewModel.liveUpdateData.awake = sleepModel.countOfAwakeMinutes
                    viewModel.liveUpdateData.startSleepDate =
                        viewModel.getSeverTime(sleepStartDateCalendar.timeInMillis)
                    viewModel.liveUpdateData.endSleepDate =
                        viewModel.getSeverTime(sleepEndDateCalendar.timeInMillis)


                    tv_sleep.text =
                        "${sleepModel.countTotalSleep / 60}" + " " + resources.getString(R.string.hr) + " " + "${sleepModel.countTotalSleep % 60}" + " " + resources.getString(
                            R.string.min
                        )

                }




            } else {

                // No records for today show zero hours and zero minutes, and liveUpdateData's
                // sleep fields are not touched.
                tv_sleep.text =
                    "${AppConstants.ZERO.value}" + " " + resources.getString(R.string.hr) + " " + "${AppConstants.ZERO.value}" + " " + resources.getString(
                        R.string.min
                    )

            }


            if (tv_sleep.text.isNotEmpty()) {



                // The spans are placed by searching the shown text for the literal "hr" and "min",
                // covering 2 and 3 characters respectively, so the hour and minute resource
                // strings must contain those words.
                var spannableString =SpannableString(tv_sleep.text)




                spannableString.setSpan(
                RelativeSizeSpan(0.7f),
                tv_sleep.text.indexOf("hr", 0, false),
                tv_sleep.text.indexOf("hr", 0, false)+2,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                );
                spannableString.setSpan(
                    RelativeSizeSpan(0.7f),
                    tv_sleep.text.indexOf("min", 0, false),
                    tv_sleep.text.indexOf("min", 0, false)+3,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                );
                spannableString.setSpan(
                    FontSpan(typeFace),
                    tv_sleep.text.indexOf("hr", 0, false),
                    tv_sleep.text.indexOf("hr", 0, false)+2,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                );
                spannableString.setSpan(
                    FontSpan(typeFace),
                    tv_sleep.text.indexOf("min", 0, false),
                    tv_sleep.text.indexOf("min", 0, false)+3,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                );

                // Replaces the plain text with the styled copy so that the unit words render at
                // 70% in typeFace.
                tv_sleep.text = spannableString

            }

        })

    }

    /**
     * Chooses the instruction pages by device type: the j1790 device gets the four ECG instruction
     * strings and images, and any other device gets the three remote-control ones. This comparison
     * is case-sensitive.
     */
    fun setupViewPager() {
        // setup ViewPager
        val viewPager = findViewById<View>(R.id.viewpagger_1790) as PagerContainer
        if(SessionManager.getInstance(this@Activity1790LiveHealthUpdates).deviceType.equals(
                resources.getString(R.string.j1790_device))
        ) {
            viewPager.adapter =
                RemotePagerAdapter(
                    supportFragmentManager,
                    this@Activity1790LiveHealthUpdates,
                    mContents,
                    mImages
                )
        } else {
            viewPager.adapter =
                RemotePagerAdapter(
                    supportFragmentManager,
                    this@Activity1790LiveHealthUpdates,
                    mContents2,
                    mImages2
                )
        }
        // Enables the PagerContainer's page animation and fade with a factor of 0.6.
        viewPager.setAnimationEnabled(true)
        viewPager.setFadeEnabled(true)
        viewPager.setFadeFactor(0.6f)

        // set CircleIndicator to work together with ViewPager.
        val circleIndicator =
            findViewById<View>(R.id.circlePageIndicator_1790) as CirclePageIndicator
        // Binding the indicator to the pager makes its dots follow the current page.
        circleIndicator.setViewPager(viewPager)

    }

    /**
     * ECG instruction texts passed with mImages to RemotePagerAdapter for the j1790 device; both
     * arrays hold four entries.
     */
    val mContents = intArrayOf(
        R.string.ecgInstruction1Text, R.string.ecgInstruction2Text,
        R.string.ecgInstruction3Text, R.string.ecgInstruction4Text
    )
    val mImages: IntArray = intArrayOf(
        R.drawable.band_arm_image,
        R.drawable.hand_images_one,
        R.drawable.hand_image_three,
        R.drawable.hand_image_two
    )

    /**
     * Instruction texts passed with mImages2 for every other device type; both arrays hold three
     * entries.
     */
    val mContents2 = intArrayOf(
        R.string.please_stay_still_for_2_minutes_gently,
        R.string.keep_your_arm_straight_on_flat_surface_and_relax,
        R.string.please_make_sure_you_have_worn_the_band_correctly_as_shown_in_the_image
    )
    val mImages2: IntArray = intArrayOf(
        R.drawable.rmcontrol_vp_img1,
        R.drawable.rmcontrol_vp_img2,
        R.drawable.rmcontrol_vp_img3

    )


    /**
     * The order matters: the layout must exist before the toolbar and synthetic views are used,
     * and typeFace and viewModel must be set before init registers observers that use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_1790_live_updates)
        initToolbar()

        // getFont's result is forced with !!, so a missing font resource crashes here.
        typeFace =
            ResourcesCompat.getFont(this, com.renvaria.virtualrun.R.font.roboto_regular)!!

        // ViewModelProviders.of(this) returns the same view model across configuration changes, so
        // liveUpdateData survives a rotation.
        viewModel = ViewModelProviders.of(this).get(ViewModelActivityLiveHealthUpdates::class.java)
        if (syncManager == null)
            syncManager = SyncManager.getInstance()
        init()
        // Measure-again and measure both start a new ECG measurement through the same path.
        textViewMeasureAgain.setOnClickListener {
            startMeasurement()
        }
        buttonMeasure.setOnClickListener {
            startMeasurement()
        }
        // Export opens the share screen with the last ECG media URL, or shows a toast when no
        // measurement has produced one yet.
        buttonExport.setOnClickListener {
            if (ecgURL == null || ecgURL!!.isEmpty()) {
                Toast.makeText(
                    this,
                    getString(com.renvaria.virtualrun.R.string.no_data_available),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val shareData = ShareData()
                shareData.setEcgURL(ecgURL)
                AppNavigator.navigateToShareScreen(
                    this,
                    shareData,
                    resources.getString(R.string.ecg)
                )
            }
        }
        // Live steps start two seconds after creation; the isFinishing check skips the start if
        // the user has already left.
        Handler().postDelayed({ if (!isFinishing) viewModel.startLiveSteps() }, 2000)
    }

    /**
     * Wires button2, builds the pager, registers the observers, then configures the layout for the
     * device type.
     */
    fun init() {
        button2.setOnClickListener {
            // When isStart is true the button is relabelled Stop and live steps restart after five
            // seconds. Otherwise live steps stop and the activity finishes; isStart is set after
            // finish() because finish does not return early.
            if (isStart) {
                button2.text = getString(R.string.stop)
                Handler().postDelayed({ viewModel.startLiveSteps() }, 5000)
                isStart = false


            } else {
                viewModel.stopLiveSteps()
                finish()
                isStart = true
            }
        }
        setupViewPager()
        observeLiveData()
        // Unlike setupViewPager, this device-type comparison ignores case.
        if(SessionManager.getInstance(this).deviceType.equals(getString(R.string.j1790_device), true)) {
            measure_layout.visibility = View.VISIBLE
            cv_temperature.visibility = View.GONE
            textView38.visibility = View.GONE
            cv_live_hr.visibility = View.GONE
            textView39.visibility = View.GONE
        } else {
            // Only non-j1790 devices request live temperature and show the temperature and
            // heart-rate cards.
            requestLiveTemperature()
            measure_layout.visibility = View.GONE
            cv_temperature.visibility = View.VISIBLE
            textView38.visibility = View.VISIBLE
            cv_live_hr.visibility = View.VISIBLE
            textView39.visibility = View.VISIBLE
        }

        // Four seconds after init, a j1790 device starts a measurement on its own, unless the
        // activity is finishing by then.
        Handler().postDelayed({
            if (!isFinishing && SessionManager.getInstance(this@Activity1790LiveHealthUpdates).deviceType.equals(
                    getString(R.string.j1790_device), true)) {
                startMeasurement()
            }
        }, 4000)
    }

    /**
     * Sends a live-temperature control request built with true. Only when the band accepts it is
     * this activity registered as the observer of live temperature, so readings start only after a
     * successful response. An error shows a toast and registers nothing.
     */
    fun requestLiveTemperature() {
        var request = LiveTemperatureControlRequest.Builder(true).build()
        BleApiManager.getInstance(this).bleApi.setUserSettings(request, object :SettingsResultListener{
            override fun onSettingsResponse(response: BleBaseResponse) {
                BleApiManager.getInstance(this@Activity1790LiveHealthUpdates)
                    .bleApi.registerForLiveTemperatureData().observe(this@Activity1790LiveHealthUpdates, this@Activity1790LiveHealthUpdates)
            }

            override fun onSettingsError(error: BleBaseError) {
                Toast.makeText(this@Activity1790LiveHealthUpdates, "Temperature reading failed", Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Stopping the timer and web socket here and starting the socket in onResume keeps the socket
     * open only while the screen is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        viewModel.stopTimer()
        viewModel.stopWebSocket()


    }

    override fun onResume() {
        super.onResume()
        viewModel.startWebSocket()
    }


    /**
     * The back arrow and the Save view, relabelled Exit and made visible, both go through
     * onBackPressed and so show the exit confirmation.
     */
    fun initToolbar() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.live_status)
        findViewById<ImageView>(R.id.toolbar_back_arrow).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.save).text = getString(R.string.exit)
        findViewById<TextView>(R.id.save).visibility = View.VISIBLE
        findViewById<TextView>(R.id.save).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Hides earlier results, the graph button and measure-again, shows the measuring text, and
     * starts the four animated dot views before the sync begins.
     */
    fun startMeasurement() {
        tv_hrv_1790.visibility = View.GONE
        tv_hr_1790.visibility = View.GONE
        tv_bp_1790.visibility = View.GONE
        tv_stress_1790.visibility = View.GONE
        graphButtonConstraintLayout.visibility = View.GONE
        textViewMeasureAgain.visibility = View.GONE

        textViewMeasuring.visibility = View.VISIBLE
        hrDotView.visibility = View.VISIBLE
        hrvDotView.visibility = View.VISIBLE
        bpDotView.visibility = View.VISIBLE
        stressDotView.visibility = View.VISIBLE

        hrDotView.startAnimation()
        hrvDotView.startAnimation()
        bpDotView.startAnimation()
        stressDotView.startAnimation()
        val name = SessionManager.getInstance(this@Activity1790LiveHealthUpdates).userDetails.name
        val dateOfBirth = SessionManager.getInstance(this@Activity1790LiveHealthUpdates).userDetails.dob
        val gender = SessionManager.getInstance(this@Activity1790LiveHealthUpdates).userDetails.gender
        val height = SessionManager.getInstance(this@Activity1790LiveHealthUpdates).userDetails.height
        val weight = SessionManager.getInstance(this@Activity1790LiveHealthUpdates).userDetails.weight

        // Age stays 0 if the date of birth is null or not in yyyy-MM-dd form, because the
        // exception is swallowed; an age of 0 is then left out of ecgParams.
        var age = 0
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val cal = Calendar.getInstance()
            cal.time = sdf.parse(dateOfBirth)
            age = PayUtils.getAge(cal)
        } catch (e: Exception) {
        }
        if (name != null) {
            ecgParams["Name"] = name
        }
        if (gender != null) {
            ecgParams["Gender"] = gender
        }
        if (age != 0) {
            ecgParams["Age"] = "" + age
        }
        // Height and weight are strings with units appended directly, so "170" becomes "170Cms"
        // and "68" becomes "68Kg".
        if (height != null) {
            ecgParams["Height"] = height + "Cms"
        }
        if (weight != null) {
            ecgParams["Weight"] = weight + "Kg"
        }

        // Passes the profile parameters and two bitmaps decoded from drawables to syncECGData.
        // Both callbacks do their UI work through runOnUiThread, so they can be called from any
        // thread.
        syncManager!!.syncECGData(ecgParams,BitmapFactory.decodeResource(
            resources,
            R.drawable.leonardo_splash
        ),
            BitmapFactory.decodeResource(
                resources,
                R.drawable.powered_by_cove
            ),object :SyncCompleteListner{
            override fun onDataSyncComplete() {
                LogHelper.d(TAG, "onDataSyncComplete")
                runOnUiThread {
                    hrvDotView.stopAnimation()
                    hrvDotView.visibility = View.GONE
                    hrDotView.stopAnimation()
                    hrDotView.visibility = View.GONE
                    bpDotView.stopAnimation()
                    bpDotView.visibility = View.GONE
                    stressDotView.stopAnimation()
                    stressDotView.visibility = View.GONE

                    textViewMeasuring.visibility = View.GONE
                    tv_hrv_1790.visibility = View.VISIBLE
                    tv_hr_1790.visibility = View.VISIBLE
                    tv_bp_1790.visibility = View.VISIBLE
                    tv_stress_1790.visibility = View.VISIBLE

                    // On success the results come from the repository's last ECG summary, not from
                    // the live stream; blood pressure is shown as high/low with the mmHg text, for
                    // example "120/80 mmHg".
                    val ecgData = ECGRepository.getInstance(this@Activity1790LiveHealthUpdates).lastECGSummaryData

                    tv_hrv_1790.setText(ecgData.hrv_value.toString())
                    tv_hr_1790.setText(ecgData.heart_rate.toString())
                    tv_bp_1790.setText("" + ecgData.high_bp + "/" + ecgData.low_bp + " " + getString(R.string.mmhg))
                    tv_stress_1790.setText(ecgData.stress.toString())
                    ecgURL = ecgData.mediaURL

                    // Sets the chart background alpha to 50 out of 255, dimming it behind the
                    // graph button layout that is shown next.
                    val background = ecg_chart.background
                    background.setAlpha(50)
                    graphButtonConstraintLayout.visibility = View.VISIBLE
                    // A heart rate of 0 is treated as no valid result: the values are still
                    // displayed but not stored in liveUpdateData.
                    if (ecgData.heart_rate != 0) {
                        viewModel.liveUpdateData.heartRate = ecgData.heart_rate
                        viewModel.liveUpdateData.hrv = ecgData.hrv_value
                        viewModel.liveUpdateData.bpSystolic = ecgData.high_bp
                        viewModel.liveUpdateData.byDiastolic = ecgData.low_bp
                        viewModel.liveUpdateData.stressLevel = ecgData.stress
                        viewModel.liveUpdateData.heartRateRecordedDate = viewModel.getSeverTime(System.currentTimeMillis())
                        viewModel.liveUpdateData.bpRecordedDate = viewModel.getSeverTime(System.currentTimeMillis())
                        viewModel.liveUpdateData.hrvRecordedDate = viewModel.getSeverTime(System.currentTimeMillis())
                        viewModel.liveUpdateData.stepsRecordedDate = viewModel.getSeverTime(System.currentTimeMillis())
                    }
                }

            }

            // On failure only measure-again is offered; the dot views are hidden, and the message
            // is shown with toString, so a null message appears as "null".
            override fun onFailure(errorMessage: String?) {
                runOnUiThread {
                    textViewMeasureAgain.visibility = View.VISIBLE
                    textViewMeasuring.visibility = View.GONE
                    hrvDotView.visibility = View.GONE
                    hrDotView.visibility = View.GONE
                    bpDotView.visibility = View.GONE
                    stressDotView.visibility = View.GONE


                    Toast.makeText(this@Activity1790LiveHealthUpdates, errorMessage.toString(), Toast.LENGTH_LONG).show()
                }


            }

        })

    }

    /**
     * Formats with "#.##" and English symbols: up to two decimals and no trailing zeros, so 36.50
     * shows "36.5" and 36.567 shows "36.57". A reading of 0 or less is not displayed but is still
     * stored with its timestamp.
     */
    override fun onChanged(t: LiveTemperatureData?) {
        if(t != null) {
            val df = DecimalFormat("#.##")
            df.decimalFormatSymbols = DecimalFormatSymbols(Locale.ENGLISH)
            if (t.temperature > 0) {
                val isFahrenheit = UserDataManager.getInstance(this).isTemperatureUnitInFahrenheit
                if (isFahrenheit) {
                    tv_temperature.text =
                        "${
                            df.format(PayUtils.getTemperatureInFahrenheit(t.temperature))
                        }".plus(" " + resources.getString(R.string.fahrenheit_symbol))
                } else {
                    tv_temperature.text =
                        "${
                            df.format(t.temperature)
                        }".plus(" " + resources.getString(R.string.celcis_symbol))
                }
            }
            viewModel.liveUpdateData.bodyTemperature = t.temperature
            viewModel.liveUpdateData.bodyTemperatureRecordedDate =
                viewModel.getSeverTime(System.currentTimeMillis())
        }
    }


    /**
     * Dispatches on the exact, case-sensitive dataType. "ECGDATA" batches feed the chart and
     * "ECGQuality" results update heart rate and HRV. A null response matches neither, because
     * Kotlin's nullable String.equals returns false for a null receiver compared with a non-null
     * string.
     */
    private class EcgDataObserver internal constructor(private val activity: Activity1790LiveHealthUpdates) :
        Observer<LiveECGDataResponse> {
        override fun onChanged(ecgDataResponse: LiveECGDataResponse?) {

            if (ecgDataResponse?.dataType.equals(
                    "ECGDATA",
                    ignoreCase = false
                )
            ) {
                if (activity.ecgQueue == null) {
                    activity.ecgQueue = ArrayList()
                }
                // The latest batch replaces the queue even while a chart update is running, so a
                // busy period keeps only the newest samples.
                activity.ecgQueue = ecgDataResponse!!.queueEcg

                // only one batch is plotted at a time
                if (!activity.chartUpdating) {
                    activity.chartUpdating = true

                    // The entries are built on the IO dispatcher from a copy of the queue, so a
                    // replacement during the loop does not affect this batch.
                    GlobalScope.launch(Dispatchers.IO) {
                        activity.ecgValues.clear()
                        activity.xAxisIndex = 0

                        LogsHelper.d(
                            activity.TAG,
                            "queueEcg size : " + activity.ecgQueue.size
                        )
                        for (ecg in ArrayList(activity.ecgQueue)) {
                            try {
                                // Null samples are skipped without advancing x. Each value is
                                // divided by 1000, so a sample of 1500 is plotted at y = 1.5.
                                if (activity.xAxisIndex != null && ecg != null) {
                                    val xValue =
                                        activity.xAxisIndex!!.toFloat()
                                    activity.xAxisIndex = activity.xAxisIndex!! + 1
                                    val yValue = ecg!!.toFloat() / 1000
                                    val data =
                                        Entry(xValue, yValue)
                                    activity.ecgValues.add(data)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        LogsHelper.d(
                            activity.TAG,
                            "ecgValues size : " + activity.ecgValues.size
                        )

                        // Drawing happens on the main thread with a copy of the entries; clearing
                        // chartUpdating afterwards lets the next ECGDATA response start a new
                        // batch.
                        withContext(Dispatchers.Main) {
                            val liveLineChart: LineChart = activity.findViewById(R.id.ecg_chart)

                            EcgGraphUtil.populateLineChart(
                                liveLineChart,
                                ArrayList(activity.ecgValues)
                            )

                            activity.chartUpdating = false
                        }
                    }
                }
            } else if (ecgDataResponse?.dataType.equals(
                    "ECGQuality",
                    ignoreCase = false
                )
            ) {
                // Heart rate and HRV arrive as strings. When the heart rate is present and not 0,
                // both are stored as Ints with timestamps; a non-numeric value or a missing HRV
                // throws here, and the catch below skips the rest, including the UI update.
                try {
                    val heartRateValue = ecgDataResponse!!.heartRateValue
                    // a zero heart rate is not stored
                    if (heartRateValue != null && heartRateValue.toInt() != 0) {
                        activity.viewModel.liveUpdateData.heartRate =
                            ecgDataResponse.heartRateValue?.toInt() ?: throw NullPointerException()
                        activity.viewModel.liveUpdateData.heartRateRecordedDate =
                            activity.viewModel.getSeverTime(System.currentTimeMillis())
                        activity.viewModel.liveUpdateData.hrv =
                            ecgDataResponse.hrvValue?.toInt() ?: throw NullPointerException()
                        activity.viewModel.liveUpdateData.hrvRecordedDate =
                            activity.viewModel.getSeverTime(System.currentTimeMillis())
                    }
                    LogsHelper.d(activity.TAG, "ECGQuality : " + ecgDataResponse.heartRateValue)
                    LogsHelper.d(activity.TAG, "ECGQuality : " + ecgDataResponse.hrvValue)
                    // Hides the heart-rate and HRV dot views and shows the raw strings, with the
                    // bpm text after the heart rate; this runs even when the heart rate was 0.
                    activity.runOnUiThread {
                        activity.findViewById<AnimatedDotsView>(R.id.hrDotView).let {
                            it.stopAnimation()
                            it.visibility = View.GONE
                        }
                        activity.findViewById<AnimatedDotsView>(R.id.hrvDotView).let {
                            it.stopAnimation()
                            it.visibility = View.GONE
                        }

                        activity.findViewById<TextView>(R.id.tv_hrv_1790).let {
                            it.visibility = View.VISIBLE
                        }

                        activity.findViewById<TextView>(R.id.tv_hr_1790).let {
                            it.visibility = View.VISIBLE
                        }
                        activity.findViewById<TextView>(R.id.tv_hrv_1790).let {
                            it.text = ecgDataResponse.hrvValue
                        }
                        activity.findViewById<TextView>(R.id.tv_hr_1790).let {
                            it.text =
                                ecgDataResponse.heartRateValue + " " + activity.getString(R.string.bpm_small)
                        }
                    }
                } catch (exception: java.lang.Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    /**
     * Handles a today's-steps response by computing distance and calories from the step count and
     * the profile height and weight, storing them in liveUpdateData and rendering them. Any other
     * response type, or a missing todaysStepsData, is ignored.
     */
    class CurrentStepsListener internal constructor(private val activity: Activity1790LiveHealthUpdates) :
        DataResultListener {

        override fun onDataResponse(bleBaseResponse: BleBaseResponse) {

            if (bleBaseResponse.responseData is TodaysStepsResponse) {
                val todaysStepsResponse = bleBaseResponse.responseData as TodaysStepsResponse
                if (todaysStepsResponse.todaysStepsData != null) {
                    val data = todaysStepsResponse.todaysStepsData!!
                    val steps = data.totalSteps
                    val distance = AppUtils.calculateDistance(
                        steps, SessionManager.getInstance(activity)
                            .userDetails.height.toInt()
                    )
                    val calorie = AppUtils.calculateCalories(
                        steps,
                        SessionManager.getInstance(activity)
                            .userDetails.height.toInt(),
                        SessionManager.getInstance(activity)
                            .userDetails.weight.toInt()
                    ).toFloat()

                    val event =
                        CurrentStepsValue(steps, distance, calorie)

                    activity.viewModel.liveUpdateData.totalSteps = steps
                    activity.viewModel.liveUpdateData.cal = event.calories.toInt()
                    activity.viewModel.liveUpdateData.distance = event.distance
                    activity.viewModel.liveUpdateData.stepsRecordedDate =
                        activity.viewModel.getSeverTime(System.currentTimeMillis())

                    activity.findViewById<TextView>(R.id.tv_steps).let {
                        it.text = steps.toString()
                    }

                    // Calories are shown as the stored Int plus " cal", for example "132 cal",
                    // with the suffix at 70% in the activity's typeFace.
                    val cal = "${activity.viewModel.liveUpdateData.cal} cal"
                    val calories = SpannableString(cal)
                    calories.setSpan(
                        RelativeSizeSpan(
                            0.7f
                        ), calories.indexOf("cal"), calories.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    calories.setSpan(
                        FontSpan(activity.typeFace),
                        calories.indexOf("cal"),
                        calories.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    activity.findViewById<TextView>(R.id.tv_calories).let {
                        it.text = calories
                    }

                    // Distance here is always in kilometres with two decimals, for example 3400 m
                    // becomes "3.40 km", regardless of the user's mile preference.
                    val distanceText = String.format(
                        Locale.ENGLISH,
                        "%.2f km",
                        activity.viewModel.liveUpdateData.distance / 1000f
                    )
                    val dist = SpannableString(distanceText)
                    dist.setSpan(
                        RelativeSizeSpan(
                            0.7f
                        ), dist.indexOf("km"), dist.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    dist.setSpan(
                        FontSpan(activity.typeFace),
                        dist.indexOf("km"),
                        dist.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    activity.findViewById<TextView>(R.id.tv_distance).let {
                        it.text = dist
                    }
                }
            }
        }

        /**
         * An error is not shown here; it is posted on the event bus as OnBleCommandError with the
         * daily-steps failure message.
         */
        override fun onDataError(error: BleBaseError) {
            CoveEventBusManager.getInstance().eventBus.post(
                OnBleCommandError(
                    activity.getString(R.string.daily_steps_failure_msg)
                )
            )
        }
    }

    /**
     * Both callbacks are empty, so the result of the stop request is not acted on.
     */
    class StopLiveTemperatureListener internal constructor() :
        SettingsResultListener {

        override fun onSettingsResponse(bleBaseResponse: BleBaseResponse) {

        }

        override fun onSettingsError(error: BleBaseError) {

        }
    }
}
