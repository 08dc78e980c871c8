/*
 * Shows each stored SpO2 reading as one row of row_spo2_manual_value: the percentage to two
 * decimals and a today/yesterday-style time from PayUtils. A null list counts as empty, so no rows
 * appear.
 */
package com.renvaria.android.leonardo.dashboard.health.spo2.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.android.timex.R
import com.renvaria.covedb.manualdata.entities.EntityManualData
import java.util.Locale

/** The SpO2 readings measured on a day, one row each: the value in % and when it was taken. */
class SPO2ManualValuesAdapter(
    private val activity: Activity,
    private val readings: List<EntityManualData>?
) : RecyclerView.Adapter<SPO2ManualValuesAdapter.ReadingHolder>() {

    class ReadingHolder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView = view.findViewById(R.id.tv_spo2_reading)
        val time: TextView = view.findViewById(R.id.tv_spo2_reading_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReadingHolder =
        ReadingHolder(LayoutInflater.from(activity).inflate(R.layout.row_spo2_manual_value, parent, false))

    override fun onBindViewHolder(holder: ReadingHolder, position: Int) {
        // RecyclerView binds only positions below getItemCount, which is 0 for a null list, so the
        // list is non-null whenever this runs.
        val reading = readings!![position]
        // %% prints a literal percent sign, e.g. 97.5 shows as "97.50 %".
        holder.value.text = String.format(Locale.ENGLISH, "%.2f %%", reading.spo2)
        holder.time.text = PayUtils.getTodayYesterdayStringWithTimeStampAt(reading.timeStamp, activity)
    }

    override fun getItemCount(): Int = readings?.size ?: 0
}
