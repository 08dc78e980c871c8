package com.renvaria.android.theme

import android.content.Context
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import com.renvaria.android.timex.R

/**
 * Wheel pickers in a dialog: the user's gender, or a number (e.g. weight) in a range.
 */
class PickerDialog {

    companion object {

        interface SelectionListener {
            /** The value picked, as shown in the wheel. */
            fun onValueSelected(value: String)
        }

        /** Picks "Male" or "Female"; [preselect] (any case) is shown first when it names one of them. */
        @JvmStatic
        @JvmOverloads
        fun genderPicker(context: Context, listener: SelectionListener, preselect: String? = null) {
            val values = arrayOf(context.getString(R.string.gender_male), context.getString(R.string.gender_female))
            val start = values.indexOfFirst { it.equals(preselect, ignoreCase = true) }.coerceAtLeast(0)
            show(context, context.getString(R.string.gender), values, start, listener)
        }

        /**
         * Picks a number from [from] to [to] in steps of [step], shown with [unit]; [current] is
         * selected first (or the nearest value in the range).
         */
        @JvmStatic
        fun dataPickerWeight(
            context: Context, title: String, unit: String, from: Int, to: Int, step: Int, current: Int,
            listener: SelectionListener
        ) {
            val numbers = (from..to step step).toList()
            val start = numbers.indexOfFirst { it >= current }.let { if (it < 0) numbers.size - 1 else it }
            val labels = numbers.map { "$it $unit".trim() }.toTypedArray()
            show(context, title, labels, start, object : SelectionListener {
                override fun onValueSelected(value: String) {
                    listener.onValueSelected(numbers[labels.indexOf(value)].toString())
                }
            })
        }

        private fun show(context: Context, title: String, values: Array<String>, start: Int, listener: SelectionListener) {
            val picker = NumberPicker(context)
            picker.minValue = 0
            picker.maxValue = values.size - 1
            picker.displayedValues = values
            picker.value = start
            picker.wrapSelectorWheel = false
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    listener.onValueSelected(values[picker.value])
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }
}
