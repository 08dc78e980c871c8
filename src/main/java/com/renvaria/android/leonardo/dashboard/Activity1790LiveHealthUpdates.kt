package com.renvaria.android.leonardo.dashboard

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.renvaria.android.bleabstract.listeners.DataResultListener
import com.renvaria.android.bleabstract.listeners.SettingsResultListener
import com.renvaria.android.bleabstract.response.BleBaseError
import com.renvaria.android.bleabstract.response.BleBaseResponse
import com.renvaria.android.bleabstract.response.LiveECGDataResponse
import com.renvaria.android.bleabstract.response.TodaysStepsResponse
import com.renvaria.android.leonardo.utils.EcgGraphUtil
import com.renvaria.android.leonardo.utils.FontSpan
import com.renvaria.android.theme.compundview.AnimatedDotsView
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.sdk.ble.helper.LogsHelper
import com.renvaria.utils.CoveEventBusManager
import com.renvaria.utils.eventmodels.CurrentStepsValue
import com.renvaria.utils.eventmodels.OnBleCommandError
import com.renvaria.utils.utility.AppUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class Activity1790LiveHealthUpdates : AppCompatActivity() {

    private class EcgDataObserver internal constructor(private val activity: Activity1790LiveHealthUpdates) :
        Observer<LiveECGDataResponse> {
        override fun onChanged(ecgDataResponse: LiveECGDataResponse?) {

            // Matching is case-sensitive. A null response gives a null dataType, matches neither
            // branch and is ignored.
            if (ecgDataResponse?.dataType.equals(
                    "ECGDATA",
                    ignoreCase = false
                )
            ) {
                if (activity.unusedValues == null) {
                    activity.unusedValues = ArrayList()
                }
                // Each response replaces the stored batch, even while an earlier batch is still
                // being plotted.
                activity.unusedValues = ecgDataResponse!!.queueEcg

                // only one batch is plotted at a time
                if (!activity.unusedFlag) {
                    // Set before the coroutine starts and cleared only after drawing, so batches
                    // that arrive in between are stored but not plotted on their own.
                    activity.unusedFlag = true

                    GlobalScope.launch(Dispatchers.IO) {
                        activity.ecgValues.clear()
                        activity.unusedCount = 0

                        LogsHelper.d(
                            activity.TAG,
                            "queueEcg size : " + activity.unusedValues.size
                        )
                        // The loop walks a snapshot, so the stored list can be replaced or changed
                        // while the loop runs.
                        for (ecg in ArrayList(activity.unusedValues)) {
                            try {
                                if (activity.unusedCount != null && ecg != null) {
                                    // x is the sample index and restarts at 0 for each batch. Null
                                    // samples are skipped and take no index. y is the raw value
                                    // divided by 1000, so 1500 becomes 1.5.
                                    val xValue =
                                        activity.unusedCount!!.toFloat()
                                    activity.unusedCount = activity.unusedCount!! + 1
                                    val yValue = ecg!!.toFloat() / 1000
                                    val data =
                                        Entry(xValue, yValue)
                                    activity.ecgValues.add(data)
                                }
                            } catch (e: Exception) {
                                // A sample that fails to convert is logged and skipped. The rest
                                // of the batch is still plotted.
                                e.printStackTrace()
                            }
                        }

                        LogsHelper.d(
                            activity.TAG,
                            "ecgValues size : " + activity.ecgValues.size
                        )

                        withContext(Dispatchers.Main) {
                            val liveLineChart: LineChart = activity.findViewById(R.id.ecg_chart)

                            EcgGraphUtil.populateLineChart(
                                liveLineChart,
                                ArrayList(activity.ecgValues)
                            )

                            // Cleared on the main thread after the chart is filled, which lets the
                            // next response start a plot.
                            activity.unusedFlag = false
                        }
                    }
                }
            } else if (ecgDataResponse?.dataType.equals(
                    "ECGQuality",
                    ignoreCase = false
                )
            ) {
                try {
                    val heartRateValue = ecgDataResponse!!.heartRateValue
                    // a zero heart rate is not stored
                    if (heartRateValue == null || heartRateValue.toInt() != 0) {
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
                    // This also runs for a zero heart rate, so the views show the value even
                    // though it was not stored.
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

    class CurrentStepsListener internal constructor(private val activity: Activity1790LiveHealthUpdates) :
        DataResultListener {

        override fun onDataResponse(bleBaseResponse: BleBaseResponse) {

            if (bleBaseResponse.responseData is TodaysStepsResponse) {
                val todaysStepsResponse = bleBaseResponse.responseData as TodaysStepsResponse
                // With no step data, nothing is stored or shown and no error is posted.
                if (todaysStepsResponse.todaysStepsData != null) {
                    val data = todaysStepsResponse.todaysStepsData!!
                    val steps = data.totalSteps
                    // Height and weight are cut to whole numbers before the calculations.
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
                    // Calories are truncated to a whole number for storage and display.
                    activity.viewModel.liveUpdateData.cal = event.calories.toInt()
                    activity.viewModel.liveUpdateData.distance = event.distance
                    activity.viewModel.liveUpdateData.stepsRecordedDate =
                        activity.viewModel.getSeverTime(System.currentTimeMillis())

                    activity.findViewById<TextView>(R.id.tv_steps).let {
                        it.text = steps.toString()
                    }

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

                    // The stored distance is divided by 1000 and shown as km. For example, 2345
                    // becomes "2.35 km". Locale.ENGLISH keeps the dot separator and ASCII digits,
                    // so "km" is always found.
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

        override fun onDataError(error: BleBaseError) {
            // On failure, only an event is posted. The step, calorie and distance views keep their
            // previous values.
            CoveEventBusManager.getInstance().eventBus.post(
                OnBleCommandError(
                    activity.getString(R.string.daily_steps_failure_msg)
                )
            )
        }
    }

    /**
     * Both callbacks are empty, so the stop result and any error are ignored.
     */
    class StopLiveTemperatureListener internal constructor() :
        SettingsResultListener {

        override fun onSettingsResponse(bleBaseResponse: BleBaseResponse) {

        }

        override fun onSettingsError(error: BleBaseError) {

        }
    }
}
