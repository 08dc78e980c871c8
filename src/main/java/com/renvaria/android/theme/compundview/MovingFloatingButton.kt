/*
 * Moves the button with the finger once the finger has gone past the touch slop, keeping the
 * button inside its parent. Any other touch goes to the button's normal handling, so a tap still
 * counts as a click.
 */
package com.renvaria.android.theme.compundview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlin.math.abs

/**
 * A floating action button that the user can drag anywhere inside its parent. A touch that does
 * not move beyond the touch slop stays a click.
 */
class MovingFloatingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.floatingActionButtonStyle
) : FloatingActionButton(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    private var dragging = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                // The gap between the button's position and the finger. Adding it to later raw
                // positions keeps the grabbed point under the finger: with x 100 and rawX 250 the
                // offset is -150, so a finger at 300 puts x at 150.
                offsetX = x - downRawX
                offsetY = y - downRawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && (abs(event.rawX - downRawX) > touchSlop || abs(event.rawY - downRawY) > touchSlop)) {
                    dragging = true
                }
                if (dragging) {
                    val parent = parent as? View
                    // The largest position that keeps the whole button inside the parent. It is 0
                    // when the parent is narrower than the button or is not a View.
                    val maxX = ((parent?.width ?: 0) - width).toFloat().coerceAtLeast(0f)
                    val maxY = ((parent?.height ?: 0) - height).toFloat().coerceAtLeast(0f)
                    x = (event.rawX + offsetX).coerceIn(0f, maxX)
                    y = (event.rawY + offsetY).coerceIn(0f, maxY)
                    // Moves during a drag are used up here and never reach super.
                    return true
                }
            }
            MotionEvent.ACTION_UP -> if (dragging) {
                dragging = false
                // Clearing the pressed state and not passing the lift to super means a drag never
                // ends in a click.
                isPressed = false
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
