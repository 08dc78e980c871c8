/*
 * Shows the stored vibration alarms in a list, lets the user add alarms through a dialog and edit
 * existing ones, and sends the edited set to the connected band over BLE when saved. The view
 * model supplies the alarms twice at start: alarmInfos is the working list that the adapter, the
 * dialog and the listener callbacks change, and alarmInfoPrefrence is the baseline it is diffed
 * against on save. Each change reported through visibleTextview re-runs hasAlarmChanges, which
 * enables or disables the save button. Back navigation asks for confirmation while unsaved changes
 * exist.
 */
package com.renvaria.android.leonardo.more.activities

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.ConnectionStatus
import com.renvaria.android.leonardo.ecosystem.listener.DialogListener
import com.renvaria.android.leonardo.more.adapters.AlarmListAdapter
import com.renvaria.android.leonardo.more.dialogs.AlarmDialog
import com.renvaria.android.leonardo.more.listeners.AlarmListener
import com.renvaria.android.leonardo.more.viewmodel.AlarmViewModel
import com.renvaria.android.leonardo.utils.EventType
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.BaseActivity
import com.renvaria.android.theme.BottomSheetDialogOneButtonTitleMessage
import com.renvaria.android.theme.BottomSheetDialogTwoButtons
import com.renvaria.sdk.ble.api.model.AlarmInfo
import com.renvaria.utils.utility.AppUtils
import com.renvaria.virtualrun.R

import kotlinx.android.synthetic.main.activity_vibration_alarm.*

import java.util.Arrays
import java.util.Calendar

class ActivityAlarm : BaseActivity(), AlarmListener, DialogListener {
    lateinit var alarmViewModel: AlarmViewModel
    /**
     * Working list handed to the adapter, the add dialog and getLatestAlarmList. It is changed in
     * place by onAlarmAdded and onAlarmUpdated, so all holders see the same edits.
     */
    private lateinit var alarmInfos: MutableList<AlarmInfo>
    /**
     * Baseline loaded at creation and compared index by index with alarmInfos in the save handler.
     */
    private lateinit var alarmInfoPrefrence: MutableList<AlarmInfo>
    lateinit var mAlarmListAdapter: AlarmListAdapter
    lateinit var malarmDialog: Dialog
    lateinit var dialogListener: DialogListener
    /**
     * Mirrors the save button's enabled state; the save click does nothing while this is false.
     */
    var boolSaveVisible: Boolean = false
    private lateinit var plusBtn: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vibration_alarm)
        // Must run before the plusBtn listener is attached below, because plusBtn is lateinit and
        // is assigned inside initToolbar.
        initToolbar()
        alarmViewModel = ViewModelProviders.of(
            this,
            ViewModelFactory(this)
        ).get(AlarmViewModel::class.java)
        // Lets the view model drive the progress dialog and report alarm changes back to this
        // activity.
        alarmViewModel.setDialogListener(this)
        alarmViewModel.setAlarmListner(this)
        alarmInfos = alarmViewModel.ConvertFromVibrateToAlarminfo()
        alarmInfoPrefrence = alarmViewModel.ConvertFromVibrateToAlarminfo()
        mAlarmListAdapter = AlarmListAdapter(this@ActivityAlarm, alarmInfos, this)
        alarmList.adapter = mAlarmListAdapter
        alarmList.layoutManager = LinearLayoutManager(this)

        btn_save.setOnClickListener {
            if (boolSaveVisible) {
                // The network is checked first, then the BLE connection; only when both pass is
                // anything sent.
                if (!AppUtils.isNetConnected(this@ActivityAlarm)) {
                    showNoInternetMessage()
                } else {
                    if (BleApiManager.getInstance(this@ActivityAlarm)
                            .bleApi.connectionStatus == ConnectionStatus.CONNECTED
                    ) {

                        // Devices without multiple-alarm support only receive the alarms that changed
                        var updatedAlarmList = mutableListOf<AlarmInfo>()
                        // When alarmInfos is empty, 0..-1 is an empty range and nothing is sent.
                        // Indexes past the baseline are new alarms and are always sent: with 2
                        // baseline and 3 working alarms, index 2 is added. Within the baseline,
                        // multi-alarm devices get every alarm; other devices get an alarm only if
                        // its name, time, on state or days differ. Names are compared
                        // case-sensitively here, unlike in hasAlarmChanges.
                        for (x in 0..alarmInfos.size.minus(1)) {
                            if (x < alarmInfoPrefrence.size) {
                                if (BleApiManager.getInstance(this@ActivityAlarm)
                                        .bleApi.deviceSupportedFeatures.isMultipleAlarmsSupportedAtATime
                                ) {
                                    updatedAlarmList.add(alarmInfos.get(x))
                                } else {
                                    if ((alarmInfos.get(x).eventName.equals(alarmInfoPrefrence.get(x).eventName)) &&
                                        (alarmInfos.get(x).hour == alarmInfoPrefrence.get(x).hour) &&
                                        (alarmInfos.get(x).minute == alarmInfoPrefrence.get(x).minute) &&
                                        (alarmInfos.get(x).isAlarmOn == alarmInfoPrefrence.get(x).isAlarmOn) &&
                                        (Arrays.equals(
                                            alarmInfos.get(x).daysSelected.isDaySelected,
                                            alarmInfoPrefrence.get(x).daysSelected.isDaySelected
                                        ))
                                    ) {
                                    } else {
                                        updatedAlarmList.add(alarmInfos.get(x))
                                    }
                                }
                            } else {
                                updatedAlarmList.add(alarmInfos.get(x))
                            }
                        }

                        // The same feature flag decides which send call is used, so the list built
                        // above matches the call that receives it.
                        if (BleApiManager.getInstance(this@ActivityAlarm)
                                .bleApi.deviceSupportedFeatures.isMultipleAlarmsSupportedAtATime
                        ) {
                            alarmViewModel.sendMultipleAlarmToBle(updatedAlarmList)
                        } else {
                            alarmViewModel.sendToBle(updatedAlarmList)
                        }
                    } else {
                        // Without a band connection the user can only acknowledge, and OK closes
                        // the activity without saving.
                        val model = BottomSheetDialogOneButtonTitleMessage(
                            this,
                            getString(R.string.band_not_connected),
                            getString(R.string.please_connect_the_device)
                        )
                        model.setPositiveButton(getString(R.string.ok)) {
                            model.dismiss()
                            finish()
                        }
                        model.show()
                    }
                }
            }

        }
        plusBtn.setOnClickListener {
            // At most 5 alarms; at the limit a toast is shown and no dialog opens.
            if (alarmInfos.size >= 5) {
                Toast.makeText(
                    this,
                    resources.getString(R.string.maximum_no_of_alarm_vibration),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                // A new alarm starts at the current hour and minute, switched off, with no days
                // selected.
                var calendar = Calendar.getInstance()
                var hour = calendar[Calendar.HOUR_OF_DAY]
                var minute = calendar[Calendar.MINUTE]
                var alarmInfo = AlarmInfo().apply {
                    isAlarmOn = false
                    this.hour = hour
                    this.minute = minute
                    daysSelected =
                        AlarmInfo.Days(
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false
                        )
                    // Both branches give the current list size, so the id equals the new alarm's
                    // position: with 3 alarms it gets id 3.
                    if (alarmInfos.size == 0) {
                        this.alarmId = 0
                    } else {
                        this.alarmId = alarmInfos.size
                    }
                }
                // The dialog can't be dismissed by back or an outside tap. It receives this
                // activity as its listener and the live working list.
                val dialog: Dialog =
                    AlarmDialog(this, alarmInfo, EventType.ADD, this, alarmInfos)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        }

        // The empty state is chosen only once, at creation. Its image and text forward taps to the
        // toolbar plus button, and onAlarmAdded later hides it.
        if (alarmInfos.size == 0) {
            empty_layout.visibility = View.VISIBLE
            alarmList.visibility = View.GONE
            add_alarm_img.setOnClickListener {
                plusBtn.performClick()
            }
            add_alarm_txt.setOnClickListener {
                plusBtn.performClick()
            }
        } else {
            empty_layout.visibility = View.GONE
            alarmList.visibility = View.VISIBLE
        }

    }

    override fun onBackPressed() {
        backPress()
    }

    override fun onDismiss() {
        dismissProgress()
    }

    override fun onShowDialog() {
        showProgressWithTitle()
    }

    override fun onAlarmUpdated(alarmInfo: AlarmInfo) {

        // Replaces each entry whose alarmId matches, at the same index. Removing and then
        // inserting keeps the size unchanged, so the loop bounds stay valid. If no id matches, the
        // list is left as it is.
        var updatedPos = -1
        for (i in 0..alarmInfos.size.minus(1)) {

            if (alarmInfos.get(i).alarmId == alarmInfo.alarmId) {
                updatedPos = i
                alarmInfos.removeAt(updatedPos)
                alarmInfos.add(updatedPos, alarmInfo)
            }
        }

        // The adapter is handed the same list instance, which tells it to redraw.
        mAlarmListAdapter.setAlarmInfo(alarmInfos)
    }

    override fun onAlarmAdded(info: AlarmInfo) {
        // The first alarm may be added from the empty state, so the list view is switched back on
        // here.
        empty_layout.visibility = View.GONE
        alarmList.visibility = View.VISIBLE
        alarmInfos.add(info)
        mAlarmListAdapter.setAlarmInfo(alarmInfos)
    }

    /**
     * With unsaved changes, OK runs the save click and Cancel discards the edits and closes the
     * activity. Without changes, the activity closes at once.
     */
    fun backPress() {
        var alarmchanges = hasAlarmChanges()
        if (alarmchanges) {
            val model = BottomSheetDialogTwoButtons(
                this,
                getString(R.string.confirmation),
                getString(R.string.save_changes)
            )
            model.setPositiveButton(getString(R.string.ok)) {
                btn_save.performClick()
            }
            model.setNegativeButton(getString(R.string.cancel)) {
                model.dismiss()
                finish()
            }
            model.show()
        } else {
            finish()
        }


    }

    fun initToolbar() {
        findViewById<TextView>(R.id.toolbar_title).text =
            getString(R.string.vibration_alarm)
        val imageBack = findViewById<ImageView>(R.id.toolbar_back_arrow)
        imageBack.setOnClickListener {
            backPress()
        }

        // The toolbar's share icon slot is reused as the add button, with the plus drawable.
        plusBtn = findViewById(R.id.share_iv)
        plusBtn.setImageDrawable(getDrawable(R.drawable.plus_icon))
    }


    /**
     * Called through AlarmListener after edits, so the enabled state and boolSaveVisible always
     * change together.
     */
    override fun visibleTextview() {
        if (hasAlarmChanges()) {
            btn_save.isEnabled = true
            boolSaveVisible = true
        } else {
            btn_save.isEnabled = false
            boolSaveVisible = false
        }

    }

    // Compares the edited alarms with the ones stored by the view model
    fun hasAlarmChanges(): Boolean {
        // The stored alarms are reloaded on each call. More working alarms than stored ones counts
        // as a change: 2 stored and 3 working returns true. Alarms are matched by alarmId, names
        // are compared ignoring case, and days are compared element by element over the stored
        // alarm's array length.
        var displayAlarmInfos = alarmViewModel.ConvertFromVibrateToAlarminfo()
        if (displayAlarmInfos.size < alarmInfos.size) {
            return true
        }
        for (currAlarm in displayAlarmInfos) {
            for (saveAlarm in alarmInfos) {
                if (saveAlarm.alarmId == currAlarm.alarmId) {
                    if (saveAlarm.isAlarmOn != currAlarm.isAlarmOn) {
                        return true
                    } else if (saveAlarm.hour != currAlarm.hour) {
                        return true
                    } else if (saveAlarm.minute != currAlarm.minute) {
                        return true
                    } else if (!saveAlarm.eventName.equals(
                            currAlarm.eventName,
                            true
                        )
                    ) {
                        return true
                    } else {
                        for (x in 0..currAlarm.daysSelected.isDaySelected.size.minus(1)) {
                            if (currAlarm.daysSelected.isDaySelected[x] != saveAlarm.daysSelected.isDaySelected[x]) {
                                return true
                            }
                        }
                    }
                }
            }

        }
        return false
    }

    /**
     * Returns the live working list, so a caller's changes reach the adapter's data as well.
     */
    override fun getLatestAlarmList(): MutableList<AlarmInfo> {
        return alarmInfos
    }
}
