/*
 * Binds each AlarmInfo of a mutable list to a row and lets the row change that same object. The
 * switch writes straight into the shared AlarmInfo and asks the listener to re-check for unsaved
 * changes. A tap opens an AlarmDialog, which reports its result to the same listener. setAlarmInfo
 * swaps in a whole new list and redraws every row.
 */
package com.renvaria.android.leonardo.more.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.leonardo.more.dialogs.AlarmDialog
import com.renvaria.android.leonardo.more.listeners.AlarmListener
import com.renvaria.android.leonardo.utils.EventType
import com.renvaria.android.timex.R
import com.renvaria.sdk.ble.api.model.AlarmInfo

/** The alarm rows: time, name and an on/off switch; a tap edits the alarm in an AlarmDialog. */
class AlarmListAdapter(
    val activity: Activity,
    var alarmInfos: MutableList<AlarmInfo>,
    val listener: AlarmListener
) : RecyclerView.Adapter<AlarmListAdapter.AlarmHolder>() {

    fun setAlarmInfo(list: MutableList<AlarmInfo>) {
        alarmInfos = list
        // There is no diffing, so every visible row is rebound even if only one alarm changed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = alarmInfos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AlarmHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vibration_alarm, parent, false))

    override fun onBindViewHolder(holder: AlarmHolder, position: Int) {
        val alarm = alarmInfos[position]
        // Pads both fields to two digits, for example hour 7 and minute 5 show as "07:05".
        holder.time.text = String.format("%02d:%02d", alarm.hour, alarm.minute)
        holder.name.text = alarm.eventName ?: ""
        // A recycled holder still carries the listener of the alarm it showed before. Setting
        // isChecked with that listener attached would write this state into the earlier alarm, so
        // the listener is cleared first.
        holder.toggle.setOnCheckedChangeListener(null)
        holder.toggle.isChecked = alarm.isAlarmOn
        holder.toggle.setOnCheckedChangeListener { _, checked ->
            alarm.isAlarmOn = checked
            listener.visibleTextview()
        }
        holder.itemView.setOnClickListener {
            // The dialog gets this row's AlarmInfo and the current list, and is opened in EDIT
            // mode.
            AlarmDialog(activity, alarm, EventType.EDIT, listener, alarmInfos).show()
        }
    }

    class AlarmHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.alarm_time)
        val name: TextView = view.findViewById(R.id.alarm_name)
        val toggle: CompoundButton = view.findViewById(R.id.alarm_switch)
    }
}
