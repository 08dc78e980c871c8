/*
 * Builds a line chart of the latest SpO2 manual reading for each day, and gives the fragment's
 * contract the points and day-month labels. Set mLifecycleOwner and contractFragmentSP02History
 * before selectDayView runs, because the observer reads both. Each time the repository emits, the
 * whole series is rebuilt.
 */
package com.renvaria.android.leonardo.dashboard.health.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractFragmentSP02History
import com.renvaria.android.leonardo.dashboard.health.model.SPO2Data
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.PayUtils
import com.renvaria.covedb.manualdata.entities.EntityManualData
import com.renvaria.repository.manualdata.ManualDataRepository
import com.renvaria.utils.utility.AppUtils
import com.github.mikephil.charting.data.BaseEntry
import com.github.mikephil.charting.data.Entry

class FragmentSpO2HistoryViewModel(val context: Context) : ViewModel() {
    /**
     * Limits the observation to this owner's lifecycle; reading it before it is assigned throws.
     */
    lateinit var mLifecycleOwner: LifecycleOwner

    fun selectDayView() {
        val dailyLatestSpo2 =
            ManualDataRepository.getInstance(context).latestSpo2DataForEachDay
        // If the repository returns null, nothing is observed and the chart never gets data.
        if (dailyLatestSpo2 != null) {
            dailyLatestSpo2.observe(mLifecycleOwner, object : Observer<List<EntityManualData>?> {
                override fun onChanged(entityManualDatas: List<EntityManualData>?) {
                    // A null or empty list sends no callback, so the chart keeps what it last
                    // showed.
                    if (!AppUtils.isEmpty(entityManualDatas)) {
                        val lineDataSets = ArrayList<Entry>()
                        val xAxis = ArrayList<String>()
                        if (entityManualDatas != null) {
                            for (i in entityManualDatas.indices) {
                                val entityManualData: EntityManualData = entityManualDatas[i]
                                val data = SPO2Data(entityManualData.spo2, entityManualData.getTimeStamp())
                                    .setType(AppConstants.DAY.getValue())
                                // X is the list index, so points are evenly spaced whatever the
                                // time gaps; the third record plots at x=2.
                                val entry = Entry(i.toFloat(), entityManualData.spo2.toFloat())
                                // Attaches the reading and its day-type timestamp so the chart can
                                // read them back from the point.
                                entry.data = data
                                lineDataSets.add(entry)
                                // Labels are added in the same order as entries, so xAxis[i] names
                                // entry i.
                                xAxis.add(
                                    PayUtils.getDayMonthFormatDate(
                                        entityManualData.getTimeStamp()
                                    )
                                )
                            }
                            contractFragmentSP02History.onLineChartDataLoaded(lineDataSets, xAxis)
                        }
                    }
                }
            })
        }
    }

    internal lateinit var contractFragmentSP02History: ContractFragmentSP02History

}
