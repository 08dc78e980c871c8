package com.renvaria.android.leonardo.utils

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvaria.android.timex.R

/**
 * Bottom sheet to pick how a list is filtered or ordered (by rating, by distance, open now), with
 * an apply and a cancel button. fiterType() is the text of the option checked, empty for none.
 */
class BottomSheetDialogFilter(context: Context, title: String) : BottomSheetDialog(context) {
    private val group: RadioGroup
    private val positiveButton: Button
    private val negativeButton: Button
    private var filter: String? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.bottom_sheet_dialog_filter)
        findViewById<TextView>(R.id.tv_filter_title)!!.text = title
        group = findViewById(R.id.rg_filter)!!
        positiveButton = findViewById(R.id.btn_filter_positive)!!
        negativeButton = findViewById(R.id.btn_filter_negative)!!
    }

    /** Starts following the user's choice of option. */
    fun onCheckChange() {
        group.setOnCheckedChangeListener { radioGroup, checkedId ->
            filter = radioGroup.findViewById<RadioButton>(checkedId)?.text?.toString()
        }
    }

    fun fiterType(): String = filter ?: ""

    fun setPositiveButton(text: String, listener: View.OnClickListener) {
        positiveButton.text = text
        positiveButton.setOnClickListener(listener)
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener) {
        negativeButton.text = text
        negativeButton.setOnClickListener(listener)
    }
}
