/*
 * Builds its whole layout in code in onCreate, so the lateinit view fields exist only once the
 * dialog is shown. Touching them before show() throws. The fields start from the given alarm,
 * except that the switch starts on for a new alarm. Save reads the seven weekday boxes in the
 * order they were added, Monday first, into AlarmInfo.Days. The days array, the box order and
 * isDaySelected must therefore keep the same index order.
 */
package com.renvaria.android.leonardo.more.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TimePicker
import com.renvaria.android.leonardo.more.listeners.AlarmListener
import com.renvaria.android.leonardo.utils.EventType
import com.renvaria.android.timex.R
import com.renvaria.sdk.ble.api.model.AlarmInfo
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Adds (EventType.ADD) or edits one alarm: time, name, weekdays and on/off. Save hands a new
 * AlarmInfo with the same id to the listener; the alarm given is left unchanged.
 */
class AlarmDialog(
    val activity: Activity,
    val alarmInfo: AlarmInfo,
    val eventType: EventType,
    val listener: AlarmListener,
    val alarmInfos: MutableList<AlarmInfo>
) : Dialog(activity) {
    lateinit var timePicker: TimePicker
    lateinit var nameInput: EditText
    lateinit var alarmSwitch: Switch
    val dayBoxes = ArrayList<CheckBox>()
    lateinit var saveButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        timePicker = TimePicker(context).apply {
            hour = alarmInfo.hour
            minute = alarmInfo.minute
        }
        nameInput = EditText(context).apply { setText(alarmInfo.eventName ?: "") }
        alarmSwitch = Switch(context).apply {
            text = context.getString(R.string.vibration_alarm)
            // In ADD mode the switch starts on whatever the given alarm holds; in edit mode it
            // mirrors the alarm.
            isChecked = eventType == EventType.ADD || alarmInfo.isAlarmOn
        }
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(timePicker)
        root.addView(nameInput)
        root.addView(alarmSwitch)
        // Monday first, as AlarmInfo.Days keeps them.
        val names = DateFormatSymbols.getInstance().shortWeekdays
        // shortWeekdays is indexed by the Calendar day constants, not from 0. So names[days[0]]
        // looks up Calendar.MONDAY and yields Monday's short name, while isDaySelected[0] is read
        // for the same box.
        val days = intArrayOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)
        val dayRow = LinearLayout(context)
        for (i in 0..6) {
            val box = CheckBox(context).apply {
                text = names[days[i]]
                // isDaySelected must hold at least seven entries, or this loop throws.
                isChecked = alarmInfo.daysSelected.isDaySelected[i]
            }
            dayBoxes.add(box)
            dayRow.addView(box)
        }
        root.addView(dayRow)
        saveButton = Button(context).apply { text = context.getString(R.string.save) }
        val cancel = Button(context).apply { text = context.getString(R.string.cancel) }
        root.addView(saveButton)
        root.addView(cancel)
        setContentView(root)

        cancel.setOnClickListener { dismiss() }
        saveButton.setOnClickListener {
            // The list keeps the boxes' order, so d[0] is Monday and d[6] is Sunday, matching the
            // Days constructor below.
            val d = dayBoxes.map { it.isChecked }
            val edited = AlarmInfo().apply {
                // The id is copied so the listener can match an update to the existing alarm. An
                // added alarm carries whatever id the given AlarmInfo had.
                alarmId = alarmInfo.alarmId
                hour = timePicker.hour
                minute = timePicker.minute
                eventName = nameInput.text.toString()
                isAlarmOn = alarmSwitch.isChecked
                daysSelected = AlarmInfo.Days(d[0], d[1], d[2], d[3], d[4], d[5], d[6])
            }
            // visibleTextview runs only after the add or update, so the unsaved-changes check sees
            // the saved alarm.
            if (eventType == EventType.ADD) listener.onAlarmAdded(edited) else listener.onAlarmUpdated(edited)
            listener.visibleTextview()
            dismiss()
        }
    }
}
