package com.renvaria.android.leonardo.onboarding.paring.viewmodel

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.covepreferences.UserDataManager
import com.renvaria.covepreferences.data.StepsDataModel
import java.util.Calendar

/**
 * The device choice. For the phone-only (motion sensor) option the phone's own step counter
 * counts the steps, from the moment it is started (at the choice and at each start of the
 * dashboard), onto today's stored steps.
 */
class FragmentDeviceSelectionViewModel(context: Context) : ViewModel(), SensorEventListener {

    private val sensorManager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val appContext = context.applicationContext
    private var counterAtStart = -1f
    private var lastTotal = -1f
    private var countingDay = -1

    /** Today's steps: those stored at the first report, and those the phone counted since. */
    val steps = MutableLiveData<Int>()

    /**
     * Starts counting steps with the phone's step counter, in place of a counter started before
     * (so no step counts twice); false when the phone has none.
     */
    fun startPedoMeterSenser(): Boolean {
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) ?: return false
        counterAtStart = -1f
        counting?.let { it.sensorManager?.unregisterListener(it) }
        counting = this
        return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    /**
     * The step counter reports the steps since the phone started; the first report of the count, and
     * of each new day, is the base, taken as that day's stored steps.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val total = event.values[0]
        // the report's own time: its timestamp runs on the elapsed-realtime clock
        val now = Calendar.getInstance().apply { timeInMillis += (event.timestamp - SystemClock.elapsedRealtimeNanos()) / 1_000_000 }
        val day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR)
        // a new day counts on from its own stored steps, with the steps since the last report
        if (counterAtStart < 0 || day != countingDay) counterAtStart = (if (counterAtStart < 0) total else lastTotal) -
            UserDataManager.getInstance(appContext).getLiveStepsData(now, BleApiManager.getInstance(appContext).bleApi.macAddress).steps
        countingDay = day
        lastTotal = total
        steps.value = (total - counterAtStart).toInt()
        // Phone-only: the counts are today's steps of the health summary and the steps day view.
        UserDataManager.getInstance(appContext).saveLiveStepsData(now, BleApiManager.getInstance(appContext).bleApi.macAddress,
            StepsDataModel(now.timeInMillis, steps.value!!, 0.0, 0.0))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onCleared() {
        sensorManager?.unregisterListener(this)
        if (counting === this) counting = null
    }

    companion object {
        /** The counter that counts: one for the app, whichever screen started it last. */
        private var counting: FragmentDeviceSelectionViewModel? = null
    }
}
