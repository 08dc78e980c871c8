/*
 * Fills the health dashboard's summary cards: steps, calories and distance, weight and BMI, SpO2,
 * blood pressure, heart rate, sleep and temperature. The data comes from session and user
 * preferences, the BLE manager's reported device features, repositories and the activity-scoped
 * dashboard view model. onViewCreated drives the setup. It gets the view model, registers this
 * fragment as its BP/HR listener and sets placeholders, then greys or hides cards the band does
 * not support, wires card taps to tab switches on the parent dashboard and starts the loads. BP
 * and HR values arrive through the two listener callbacks, while SpO2 and sleep arrive through
 * observed LiveData. Because viewModel is lateinit, everything that reads it depends on
 * onViewCreated having run first.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvaria.analytics.AnalyticsLog
import com.renvaria.analytics.CoveAnalyticsManager
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.leonardo.dashboard.ActivityDashboard
import com.renvaria.android.leonardo.dashboard.HealthNavigationElement
import com.renvaria.android.leonardo.dashboard.ViewModelActivityDashboard
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractUpdateHrBpHealthTextListener
import com.renvaria.android.leonardo.probe.LastDataHelper
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.sleepalgorithm.filtering.SleepData
import com.renvaria.android.sleepalgorithm.filtering.SleepDataModel
import com.renvaria.android.sleepalgorithm.filtering.StrideParsedSleepDataV2
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleParsedSleepData
import com.renvaria.android.sleepalgorithm.filtering.jstyle.JStyleSleepData
import com.renvaria.android.theme.BottomSheetDialogImageTitleMessage
import com.renvaria.android.theme.BottomSheetDialogOneButtonOneTitle
import com.renvaria.android.theme.FirebaseConstants
import com.renvaria.android.theme.FirebaseEventParams.Description
import com.renvaria.android.theme.FirebaseEventParams.EventName
import com.renvaria.android.theme.FirebaseEventParams.ScreenName
import com.renvaria.android.theme.FirebaseEventParams.UiElementName
import com.renvaria.android.theme.PickerDialog
import com.renvaria.android.timex.R
import com.renvaria.covedb.bp.entities.EntityDailyBp
import com.renvaria.covedb.heartrate.EntityDailyHeartRateData
import com.renvaria.covedb.heartrate.EntityHourlyHeartRateData
import com.renvaria.covedb.sleep.model.SleepDataModelForLastNight
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.repository.manualdata.ManualDataRepository
import com.renvaria.utils.utility.AppUtils
import kotlinx.android.synthetic.main.fragment_health_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FragmentHealth : Fragment(), ContractUpdateHrBpHealthTextListener {
    /**
     * Assigned in onViewCreated and read by the HR callback, the SpO2 and sleep observers and the
     * weight picker, so none of these may run before the view is created.
     */
    private lateinit var viewModel: ViewModelActivityDashboard

    /**
     * Recomputes BMI from the profile's weight and height and writes the value and its category;
     * called from onStart, onViewCreated and after a successful height/weight update.
     */
    fun updateBmiViews(profileData: ProfileData) {
        val bmiValue = calculateBmi(
            profileData.weight.toFloat(),
            profileData.height.toFloat()
        )
        // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale; e.g. 22.857
        // shows as "22.86".
        tv_bmi_value.text = String.format(Locale.ENGLISH, "%.2f", bmiValue)
        tv_bmi_range.text = getBmiCategory(bmiValue)
    }

    /**
     * Fills the today card from the live step record for today and the current band MAC; distance
     * is shown in miles only when the user picks miles and the band also supports the distance
     * unit setting, otherwise in km.
     */
    fun updateTodayStats() {
        val userDataManager: UserDataManager = UserDataManager.getInstance(context)
        val unitsEnabled = userDataManager.isDistanceUnitInMile()
                && BleApiManager.getInstance(context).bleApi.deviceSupportedFeatures.isDistanceUnitSettingsSupported

        // Requires an attached fragment, since context!! throws once it is detached.
        val stepData = UserDataManager.getInstance(context!!).getLiveStepsData(
            Calendar.getInstance(),
            BleApiManager.getInstance(context).bleApi.macAddress
        )

        tv_today_date.text = PayUtils.getTodayYesterdayStringWithTimeStamp(
            stepData.getTimeStamp(),
            activity!!
        )
        tv_current_steps.text = stepData.getSteps().toString()
        tv_today_calories.text =
            AppUtils.getCaloriesValue(stepData.getCalories().toDouble())

        // "#.##" keeps at most two decimals and drops trailing zeros; ENGLISH symbols keep the dot
        // separator.
        val decimalFormat = DecimalFormat("#.##")
        decimalFormat.decimalFormatSymbols = DecimalFormatSymbols(Locale.ENGLISH)
        // Both the v2 and v7 device types truncate instead of rounding: 1237 m gives 1.237 km,
        // shown as "1.23" with FLOOR but "1.24" with the default HALF_EVEN.
        if (SessionManager.getInstance(context)
                .getDeviceType() == getString(R.string.v2_device)
        ) {
            decimalFormat.roundingMode = RoundingMode.FLOOR
        } else if (SessionManager.getInstance(context).getDeviceType() == getString(R.string.v7_device)) {
            decimalFormat.roundingMode = RoundingMode.FLOOR
        }
        if (unitsEnabled) {
            // The raw distance is divided by 1000 to km before the mile conversion, so the same
            // FLOOR or HALF_EVEN rule applies to the mile value.
            tv_today_distance.text = decimalFormat.format(
                PayUtils.convertKMToMiles(stepData.getDistance().toDouble() / 1000)
            )
            textView31.text = getString(R.string.mi_dot)
        } else {
            tv_today_distance.text =
                decimalFormat.format(stepData.getDistance().toDouble() / 1000)
            textView31.text = getString(R.string.km)
        }
    }

    /**
     * Sheet shown when a weight is picked while the band is not connected; its OK button only
     * dismisses it.
     */
    fun bandDisconnectDialog() {
        val dialog = BottomSheetDialogOneButtonOneTitle(activity!!, getString(R.string.band_not_connected))
        dialog.setPositiveButton(
            getString(R.string.ok),
            BandDisconnectDismissListener(dialog)
        )
        dialog.show()
    }

    fun loadSpo2Data() {
        // Runs on Main because it touches views and LiveData.observe must be called on the main
        // thread; Dispatchers.Main posts the block, so it runs after the caller returns.
        GlobalScope.launch(Dispatchers.Main) {
            // The view can be gone before this runs, and viewLifecycleOwner then throws.
            if (view == null) return@launch
            val lastDataHelper:LastDataHelper = LastDataHelper.getInstance(activity!!)
            val date: String = AppUtils.formatDate(Date(), "yyyy-MM-dd")
            lastDataHelper.isLevelInterpretation(date);
            val manualDataRepository: ManualDataRepository =
                ManualDataRepository.getInstance(context!!)
            // Last measured SpO2 for the connected band's MAC address; when the repository returns
            // no LiveData the safe call skips observing and the card is not changed.
            val manualLiveData =  manualDataRepository.getLastMeasuredSpo2(
                BleApiManager.getInstance(
                    context
                ).bleApi.macAddress
            )
            // The view is the lifecycle owner, so updates stop when the view is destroyed.
            manualLiveData?.observe(viewLifecycleOwner, Observer { response ->
                if (response!=null) {
                    // A reading exists: show value and timestamp, hide the no-value label.
                    tv_spo2_value.visibility = View.VISIBLE
                    spo2timeStamp.visibility = View.VISIBLE
                    tv_spo2_no_value.visibility = View.GONE

                    spo2timeStamp.text =
                        PayUtils.getTodayYesterdayStringWithTimeStamp(
                            response.getTimeStamp(),
                            context!!
                        )

                    // Level-interpretation readings show the view model's text label for the value
                    // instead of a number.
                    if (response.isLevelInterpretation) {
                        tv_spo2_value.text =
                            viewModel.getSpo2Level(response.getSpo2().toFloat())
                    } else {
                        // String.format without a locale uses the device default, so the decimal
                        // separator follows it; e.g. 97 becomes "97.00" in English.
                        val value_ = String.format("%.2f", response.getSpo2().toFloat())
                        val spannable = SpannableString(value_)
                        spannable.setSpan(
                            ForegroundColorSpan(
                                resources.getColor(R.color.color_47beed)
                            ),
                            0,
                            spannable.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tv_spo2_value.text = spannable

                        // The " %" suffix is appended as its own span in a second colour, so only
                        // the number carries the first colour.
                        val spannable_ = SpannableString(" %")
                        spannable_.setSpan(
                            ForegroundColorSpan(
                                resources.getColor(R.color.color_8e8e93)
                            ),
                            0,
                            spannable_.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tv_spo2_value.append(spannable_)
                    }
                } else {
                    // Null reading: hide value and timestamp, show the no-value label.
                    tv_spo2_value.visibility = View.GONE
                    spo2timeStamp.visibility = View.GONE
                    tv_spo2_no_value.visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Opens a weight picker over the AppConstants range in steps of 1, starting at the saved
     * weight; the chosen value is shown and sent to the band only while the band is connected.
     */
    fun showWeightPicker() {
        val sessionManager: SessionManager = SessionManager.getInstance(activity!!)
        val profileData: ProfileData = sessionManager.userDetails
        PickerDialog.dataPickerWeight(
            activity!!,
            getString(R.string.weight),
            getString(R.string.kgs),
            AppConstants.WEIGHT_START_RANGE.value.toInt(),
            AppConstants.WEIGHT_END_RANGE.value.toInt(),
            1,
            profileData.getWeight().toInt(),
            object : PickerDialog.Companion.SelectionListener {
                override fun onValueSelected(value: String) {
                    // Connection is checked when a value is selected, not when the picker opens;
                    // if disconnected the value is dropped and the disconnect sheet is shown
                    // instead.
                    if (BleApiManager.getInstance(activity!!).bleApi.connectionStatus === ConnectionStatus.CONNECTED) {
                        tv_weight.text = value
                        viewModel.updateHeightWeightToBand(value)
                    } else {
                        bandDisconnectDialog()
                    }
                }
            }
        )
    }

    /**
     * Shows the last stored temperature in the user's unit; a missing record and a record whose
     * timestamp is 0 both show the empty marker with just the unit symbol.
     */
    fun updateTemperatureCard() {
        val isFahrenheit = UserDataManager.getInstance(
            context!!
        ).isTemperatureUnitInFahrenheit()

        val lastDataHelper = LastDataHelper.getInstance(context!!)
        val temperatureData = lastDataHelper.lastMeasuredTemperature
        if (temperatureData == null) {
            tv_temperature_value.text = AppConstants.HR_EMPTY.getValue()
            if (isFahrenheit) {
                tv_temperature_unit.setText(context!!.resources.getString(R.string.fahrenheit_symbol))
            } else {
                tv_temperature_unit.setText(context!!.resources.getString(R.string.celcis_symbol))
            }
        } else {
            // A timestamp of 0 millis is treated as no measurement, the same as a null record.
            if (temperatureData!!.second.getTimeInMillis() != 0L) {
                if (isFahrenheit) {
                    // first is what the Fahrenheit conversion takes, so the stored value is in
                    // Celsius and is shown unchanged in the other branch.
                    val temperatureInFahrenheit = PayUtils.getTemperatureInFahrenheit(
                        temperatureData.first.toDouble()
                    )
                    tv_temperature_value.text = temperatureInFahrenheit.toString()
                    tv_temperature_unit.setText(context!!.resources.getString(R.string.fahrenheit_symbol))
                } else {
                    tv_temperature_value.text = temperatureData!!.first.toString()
                    tv_temperature_unit.setText(context!!.resources.getString(R.string.celcis_symbol))
                }
                today_temperature_timestamp.text =
                    PayUtils.getTodayYesterdayStringWithTimeStamp(
                        temperatureData.second.getTimeInMillis(),
                        activity!!
                    )
            } else {
                tv_temperature_value.text = AppConstants.HR_EMPTY.getValue()
                today_temperature_timestamp.text = AppConstants.EMPTY_STRING.value
                if (isFahrenheit) {
                    tv_temperature_unit.setText(context!!.resources.getString(R.string.fahrenheit_symbol))
                } else {
                    tv_temperature_unit.setText(context!!.resources.getString(R.string.celcis_symbol))
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_health_fragment, container, false)
    }

    /**
     * Listener callback after a height/weight write: BMI is recomputed from the session's user
     * details only on success, so a failed write leaves the old values.
     */
    override fun onFitnessHeightWeightUpdate(success: Boolean) {
        if (success) {
            updateBmiViews(SessionManager.getInstance(context).userDetails)
        }
    }

    /**
     * Refreshes BMI from the session on every start, so a profile changed elsewhere shows when the
     * user returns.
     */
    override fun onStart() {
        super.onStart()
        val sessionManager: SessionManager = SessionManager.getInstance(context)
        val entityUser: ProfileData = sessionManager.userDetails
        updateBmiViews(entityUser)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to ActivityDashboard so this fragment shares one view model instance with the
        // activity; the cast throws ClassCastException under any other host.
        viewModel = ViewModelProviders.of(activity!! as ActivityDashboard).get(
            ViewModelActivityDashboard::class.java
        )
        // Registered before loadBpData and loadHrData run below, so any update they trigger can
        // reach updateDailyLevelBpData and updateDailyLevelHrData.
        viewModel.setContractUpdateHrBpHealthTextListener(this)
        viewModel.setMLifecycleOwner(this)

        // Placeholders until data arrives; updateTodayStats further down replaces the step,
        // calorie and distance ones synchronously.
        tv_current_steps.text = AppConstants.ZERO.value
        tv_today_calories.text = AppConstants.ZERO.value
        tv_today_distance.text = AppConstants.ZERO.value
        tv_bp.text = AppConstants.BP_EMPTY.value

        tv_heart_rate.text = AppConstants.HR_EMPTY.value

        // Without BP support the BP card is greyed out here and also hidden by the check further
        // down.
        if (!BleApiManager.getInstance(context!!).getBleApi().getDeviceSupportedFeatures()
                .isBpSupported()
        ) {
            bp_arrow.setColorFilter(
                ContextCompat.getColor(
                    context!!,
                    R.color.color_4a4a4a
                )
            )
            textView36.setTextColor(
                context!!.resources.getColor(
                    R.color.color_4a4a4a
                )
            )
            textView35.setTextColor(
                context!!.resources.getColor(
                    R.color.color_4a4a4a
                )
            )
            tv_bp.setTextColor(
                context!!.resources.getColor(
                    R.color.color_4a4a4a
                )
            )
        }

        // Without sleep support the sleep card is greyed, shows "--" and hides the hour unit and
        // the minute fields; the sleep observer and the later zeroing both leave this "--" in
        // place.
        if (!BleApiManager.getInstance(context!!).getBleApi().getDeviceSupportedFeatures()
                .isSleepSupported()
        ) {
            sleep_arrow.setColorFilter(
                ContextCompat.getColor(
                    context!!,
                    R.color.color_4a4a4a
                )
            )
            textView38.setTextColor(
                context!!.resources.getColor(
                    R.color.color_4a4a4a
                )
            )
            tv_sleep_hr_value.setTextColor(
                context!!.resources.getColor(
                    R.color.color_4a4a4a
                )
            )
            tv_sleep_hr_value.setText("--")
            tv_sleep_hr_unit.visibility = View.GONE
            tv_sleep_min_value.visibility = View.GONE
            tv_sleep_min_unit.visibility = View.GONE
        }

        // The temperature card exists only for bands with temperature history.
        if (BleApiManager.getInstance(context!!).getBleApi().getDeviceSupportedFeatures()
                .isTemparatureHistorySupported()
        ) {
            temperature_cardview.visibility = View.VISIBLE
        } else {
            temperature_cardview.visibility = View.GONE
        }

        // Card taps switch tabs on the parent health dashboard; when the parent is not a
        // FragmentHealthDashboard the tap does nothing.
        heart_rate_cardview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (parentFragment != null && parentFragment is FragmentHealthDashboard) {
                    (parentFragment as FragmentHealthDashboard).changeTab(HealthNavigationElement.HEART_RATE)
                }
            }
        })

        steps_cardview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The tap event is logged before the parent check, so it is sent even when no tab
                // change follows.
                val analyticsLog = AnalyticsLog()
                analyticsLog.setEventName(EventName.KH_TAP.value)
                analyticsLog.setScreenName(ScreenName.BOTTOM_MENU_HEALTH_SCREEN.value)
                analyticsLog.setDescription(Description.STEPS_SCREEN.value)
                analyticsLog.setUiElementName(UiElementName.STEPS_CARD.value)

                CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
                if (parentFragment != null && parentFragment is FragmentHealthDashboard) {
                    (parentFragment as FragmentHealthDashboard).changeTab(HealthNavigationElement.STEPS)
                }
            }
        })

        // SpO2 card shown only for the v7 and jstyle1963YH device types, while loadSpo2Data below
        // runs for every device.
        if (BleApiManager.getInstance(context).deviceType == DeviceType.v7 || BleApiManager.getInstance(
                context
            ).deviceType == DeviceType.jstyle1963YH
        ) {
            spo2_cardview.visibility = View.VISIBLE
        } else {
            spo2_cardview.visibility = View.GONE
        }

        spo2_cardview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (parentFragment != null && parentFragment is FragmentHealthDashboard) {
                    (parentFragment as FragmentHealthDashboard).changeTab(HealthNavigationElement.SPO2)
                }
            }
        })

        // Hides the BP card entirely for bands without BP support.
        if (!BleApiManager.getInstance(context!!).getBleApi().getDeviceSupportedFeatures()
                .isBpSupported()
        ) {
            bp_cardview.visibility = View.GONE
        }
        // Must follow the viewModel assignment above, since the SpO2 observer calls getSpo2Level.
        loadSpo2Data()

        bp_cardview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // BP support is re-read at click time; the not-supported sheet is shown only when
                // the parent is a FragmentHealthDashboard.
                if (parentFragment != null && parentFragment is FragmentHealthDashboard) {
                    if (BleApiManager.getInstance(context!!).getBleApi()
                            .getDeviceSupportedFeatures().isBpSupported()
                    ) {
                        (parentFragment as FragmentHealthDashboard).changeTab(HealthNavigationElement.BP)
                    } else {
                        val bpInfoDialog = BottomSheetDialogImageTitleMessage(
                            activity!!,
                            resources.getDrawable(R.drawable.info_icon),
                            getString(
                                R.string.information
                            ),
                            getString(R.string.bp_not_supported)
                        )
                        bpInfoDialog.setPositiveButton(
                            getString(R.string.ok),
                            BpInfoDismissListener(bpInfoDialog)
                        )
                        bpInfoDialog.show()
                    }

                }
            }
        })

        sleep_cardview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Logs the tap first; unlike the BP card, the not-supported sheet here is shown
                // whatever the parent fragment is.
                val analyticsLog = AnalyticsLog()
                analyticsLog.setEventName(EventName.KH_TAP.value)
                analyticsLog.setScreenName(ScreenName.BOTTOM_MENU_HEALTH_SCREEN.value)
                analyticsLog.setDescription(com.renvaria.android.theme.FirebaseEventParams.Description.SLEEP_SCREEN.value)
                analyticsLog.setUiElementName(UiElementName.SLEEP_CARD.value)

                CoveAnalyticsManager.getInstance().logEvent(analyticsLog)
                if (BleApiManager.getInstance(context!!).getBleApi()
                        .getDeviceSupportedFeatures().isSleepSupported()
                ) {
                    if (parentFragment != null && parentFragment is FragmentHealthDashboard) {
                        (parentFragment as FragmentHealthDashboard).changeTab(HealthNavigationElement.SLEEP)
                    }
                } else {
                    val sleepInfoDialog = BottomSheetDialogImageTitleMessage(
                        activity!!,
                        resources.getDrawable(R.drawable.info_icon),
                        getString(
                            R.string.information
                        ),
                        getString(R.string.sleep_not_supported)
                    )
                    sleepInfoDialog.setPositiveButton(
                        getString(R.string.ok),
                        SleepInfoDismissListener(sleepInfoDialog)
                    )
                    sleepInfoDialog.show()

                }
            }
        })

        temperature_cardview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (parentFragment != null && parentFragment is FragmentHealthDashboard) {
                    (parentFragment as FragmentHealthDashboard).changeTab(
                        HealthNavigationElement.TEMPERATURE
                    )
                }
            }
        })

        // Runs synchronously, replacing the zero placeholders for steps, calories and distance.
        updateTodayStats()

        // Observed with viewLifecycleOwner, so callbacks start once the view reaches STARTED,
        // after onViewCreated returns, and stop when the view is destroyed; the zeros written to
        // the sleep fields further down are therefore overwritten by the first emission.
        viewModel.dailySleepLiveData?.observe(
            viewLifecycleOwner,
            object : Observer<List<SleepDataModelForLastNight>> {
                override fun onChanged(dailySleepList: List<SleepDataModelForLastNight>?) {
                    // Without sleep support the "--" set in onViewCreated stays.
                    if (!BleApiManager.getInstance(context!!).getBleApi().getDeviceSupportedFeatures()
                            .isSleepSupported()) return
                    // A null emission throws at the !!; a non-empty list is decoded minute by
                    // minute below.
                    if (!dailySleepList!!.isEmpty()) {
                        // One byte per minute of a day, 1440 in all, pre-filled with -1 for
                        // minutes that have no code.
                        val sleepDataArr = ByteArray(24 * 60)
                        Arrays.fill(sleepDataArr, 0, sleepDataArr.size, (-1).toByte())
                        var currentMinute = 0
                        // Codes from all records are laid end to end from minute 0 in list order;
                        // a null code is stored as -1, and more than 1440 codes in total run past
                        // the array and throw.
                        for (item in dailySleepList) {
                            for (code in item.codevalue) {
                                sleepDataArr[currentMinute++] = if (code != null) code.toByte() else ((-1).toByte())
                            }
                        }


                        // Stays null when the parser throws or yields no model, which then
                        // displays as 0 h 0 min.
                        var sleepDataModel: SleepDataModel? = null
                        // JStyle bands use the JStyle parser, all others the Stride V2 parser,
                        // both reading the raw minute codes with no encoding.
                        if (PayUtils.isJstyleDevice(activity!!)) {
                            var jStyleParsedSleepData = try {
                                JStyleParsedSleepData(sleepDataArr, JStyleSleepData.SUPPORTED_ENCODING.ENCODING_NONE)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            if (jStyleParsedSleepData != null && jStyleParsedSleepData.getSleepDataModel() != null) {
                                sleepDataModel = jStyleParsedSleepData.getSleepDataModel()
                            }
                        } else {
                            var strideParsedSleepDataV2 = try {
                                StrideParsedSleepDataV2(sleepDataArr, SleepData.SUPPORTED_ENCODING.ENCODING_NONE)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            if (strideParsedSleepDataV2 != null && strideParsedSleepDataV2.getSleepDataModel() != null) {
                                sleepDataModel = strideParsedSleepDataV2.getSleepDataModel()
                            }
                        }

                        // Total sleep minutes are split into whole hours and remaining minutes:
                        // 455 gives 7 h 35 min.
                        tv_sleep_hr_value.setText(
                            ((sleepDataModel?.getCountTotalSleep() ?: 0) / 60).toString()
                        )
                        tv_sleep_min_value.setText(
                            ((sleepDataModel?.getCountTotalSleep() ?: 0) % 60).toString()
                        )
                    } else {
                        // Without per-minute codes the night's totals show (the G215 keeps only
                        // those); with neither, 0 h 0 min.
                        val totalSleep = viewModel.lastNightTotals?.totalSleep ?: 0
                        tv_sleep_hr_value.setText((totalSleep / 60).toString())
                        tv_sleep_min_value.setText((totalSleep % 60).toString())
                    }
                }
            }
        )

        val sessionManager: SessionManager = SessionManager.getInstance(context)
        val userData: ProfileData = sessionManager.userDetails

        // The saved weight text is shown as stored, then BMI is recomputed from the same profile.
        tv_weight.text = userData.getWeight()
        updateBmiViews(userData)

        weight_card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showWeightPicker()
            }
        })

        // Zeroes tv_vo2max, the sleep minutes and tv_sress; sleep hours are zeroed only for
        // supporting bands, so the "--" set earlier stays.
        tv_vo2max.text = AppConstants.ZERO.value
        if (BleApiManager.getInstance(context!!).getBleApi().getDeviceSupportedFeatures()
                .isSleepSupported()
        ) {
            tv_sleep_hr_value.text = AppConstants.ZERO.value
        }
        tv_sleep_min_value.text = AppConstants.ZERO.value
        tv_sress.text = AppConstants.ZERO.value

        // Requests today's BP and HR from the view model, which was given this fragment as
        // listener above.
        val todayCal = Calendar.getInstance()
        viewModel.loadBpData(todayCal)

        val todayCal1 = Calendar.getInstance()
        viewModel.loadHrData(todayCal1)
        updateTemperatureCard()

        // Logs the open event with the stored previous screen name, then stores this screen as
        // previous; swapping the two steps would log this screen as its own predecessor.
        val analyticsLog = AnalyticsLog()
        analyticsLog.setEventName(EventName.KH_OPEN.value)
        analyticsLog.setPreviousScreenName(FirebaseConstants.PREVIOUS_SCREEN_NAME.getValue())
        analyticsLog.setScreenName(ScreenName.BOTTOM_MENU_HEALTH_SCREEN.value)
        CoveAnalyticsManager.getInstance().logEvent(analyticsLog)

        FirebaseConstants.PREVIOUS_SCREEN_NAME.value =
            ScreenName.BOTTOM_MENU_HEALTH_SCREEN.value

    }

    /**
     * Shows the band's last live BP with its time when both values are positive; otherwise the
     * daily record's values if both are positive, else the empty marker.
     */
    override fun updateDailyLevelBpData(entityDailyBp: EntityDailyBp?) {
        // The activity is captured before launching, so the coroutine never re-reads it after the
        // fragment detaches; with no activity nothing is updated.
        val hostActivity = activity ?: return
        GlobalScope.launch(Dispatchers.Main) {
            // The last measured data is read on the IO dispatcher, and execution resumes on Main
            // for the view updates.
            val liveHealthData = withContext(Dispatchers.IO) {
                (LastDataHelper.getInstance(hostActivity).getLastMeasuredData())
            }
            // Stops if the view was destroyed while the IO read ran.
            if (view == null) return@launch
            val systolicValue = liveHealthData.bpSystolic
            val diastolicValue = liveHealthData.bpDiastolic

            if (systolicValue > 0 && diastolicValue > 0) {
                val dateString = liveHealthData.bpRecordedDate
                // The recorded date is parsed as UTC in yyyy-MM-dd'T'HH:mm:ss and its millis are
                // passed as a string to the last-updated formatter; on ParseException the BP text
                // and timestamp keep their previous values.
                val curFormater =
                    AppUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                curFormater.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    val dateObj = curFormater.parse(dateString)
                    val measuredTimeStamp = dateObj.time.toString()
                    val updateTime = PayUtils.getLastUpdatedDateFormatFrom(
                        measuredTimeStamp, hostActivity
                    )
                    tv_bp?.text = "$systolicValue/$diastolicValue"
                    today_bp_timestamp.text = updateTime
                    today_bp_timestamp.visibility = View.VISIBLE
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            } else {
                // With no live reading the timestamp is hidden, even when daily values are shown.
                today_bp_timestamp?.visibility = View.GONE
                // Daily values are used only when both are positive; a 0 in either shows the empty
                // marker.
                if (null != entityDailyBp && entityDailyBp.systolicBp > 0 && entityDailyBp.diastolicBp > 0 ) {
                    tv_bp?.text =
                        "${entityDailyBp.systolicBp}/${entityDailyBp.diastolicBp}"
                }
                else {
                    tv_bp?.text = AppConstants.BP_EMPTY.getValue()
                }
            }
        }

    }

    /**
     * Shows the latest hourly heart rate with its slot time, or when no hourly record exists the
     * daily average if positive, else the empty marker.
     */
    override fun updateDailyLevelHrData(dailyHr: EntityDailyHeartRateData?) {
        val liveHRData: LiveData<EntityHourlyHeartRateData> =
            viewModel.getHRLastDataInstance(Calendar.getInstance())!!
        // The fragment, not its view, is the lifecycle owner here, so each call adds an observer
        // that lasts until the fragment is destroyed.
        liveHRData.observe(this, Observer { response ->

            if (response != null) {

                val slots = response.codedValues

                // Slot length in whole minutes, e.g. 12 slots give 5; the slot list must be
                // non-empty because its size divides 60.
                val interval = 60 / slots.size
                var maxValue = 0
                var maxIndex = 0
                // Keeps the last non-null, non-zero slot, not the largest: for [0, 72, 0, 80, 65]
                // the result is 65 at index 4.
                for (i in 0..slots.size-1) {
                    val slotValue = slots[i]
                    if (slotValue == null || slotValue.equals(0)) {
                        //do nothing
                    }else {
                        maxValue = slots[i].toInt()
                        maxIndex = i
                    }
                }

                if (maxValue > 0) {
                    val timeFrom = response.startTime
                    // Hour from startTime plus the slot's minute offset: "14:00" with index 7 and
                    // 5-minute slots gives "14:35"; the minute is not zero-padded, e.g. "14:5",
                    // which the HH:mm parser below still accepts.
                    val timestamp = StringBuilder(timeFrom.split(":")[0]).append(":")
                        .append(maxIndex * interval).toString()

                    val heartRateDate = StringBuilder(response.date).append(" ").append(timestamp)
                        .toString()

                    // Date and time are parsed in the device's default time zone; on
                    // ParseException the heart-rate text and timestamp keep their previous values.
                    try {
                        val heartRateDate_ =
                            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                                .parse(heartRateDate).time.toString()

                        val updateTime = PayUtils.getLastUpdatedDateFormatFrom(
                            heartRateDate_, activity!!
                        )

                        tv_heart_rate.text = maxValue.toString()
                        today_hr_timestamp.text = updateTime

                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                } else {
                    // An hourly record with no non-zero slot shows the empty marker and does not
                    // fall back to the daily average; the timestamp keeps its previous text.
                    tv_heart_rate.text = AppConstants.HR_EMPTY.getValue()
                }
            } else if (dailyHr != null && dailyHr.avgHr > 0) {
                // A day without hourly readings (the G215 keeps none) shows its daily average.
                tv_heart_rate.text = dailyHr.avgHr.toString()
            } else {
                tv_heart_rate.text = AppConstants.HR_EMPTY.getValue()
            }

        })
    }

    /**
     * Closes the band-not-connected sheet; it is private because only bandDisconnectDialog uses
     * it.
     */
    private class BandDisconnectDismissListener(private val dialog: BottomSheetDialogOneButtonOneTitle) :
        View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Half-open ranges: below 18.5 is under weight, 18.5 up to 25 normal, 25 up to 30 over weight,
     * 30 and above obese; exactly 25.0 therefore counts as over weight.
     */
    fun getBmiCategory(value: Float): String {

        if (value < 18.5) {
            return getString(R.string.under_weight)
        } else if (value >= 18.5 && value < 25) {
            return getString(R.string.normal)
        } else if (value >= 25 && value < 30) {
            return getString(R.string.over_weight)
        } else if (value >= 30) {
            return getString(R.string.obese)
        }

        // Reached only for NaN, which fails every comparison, e.g. from a weight and height both
        // of 0.
        return AppConstants.EMPTY_STRING.getValue()
    }

    /**
     * Weight over the square of height in metres, with height divided by 100 from centimetres: 70
     * and 175 give 70 / 3.0625 = 22.86. Float division by a zero height gives Infinity
     * (categorised obese) or NaN, not an exception.
     */
    fun calculateBmi(weight: Float, height: Float): Float {
        val h: Float = height.div(100)
        val numerator: Float = weight.div(h.times(h))

        return numerator
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Creates the fragment without an arguments bundle.
         */
        fun newInstance(): FragmentHealth = FragmentHealth()
    }
}
