// Stand-in for the WheelPicker library (com.aigestudio.wheelpicker), which Maven Central does not serve.
// A plain view showing the selected item between its neighbours; a tap above the middle steps to the
// previous item, a tap below it to the next (wrapping round when cyclic), and the selection listener
// hears each step. Only the members the app calls.
package com.aigestudio.wheelpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class WheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnItemSelectedListener {
        fun onItemSelected(picker: WheelPicker, data: Any, position: Int)
    }

    private var listener: OnItemSelectedListener? = null
    private var atmospheric = false
    private var visibleItemCount = 3
    private var itemSpace = 0
    private var cyclic = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 16f * resources.displayMetrics.scaledDensity
    }

    var data: List<*> = emptyList<Any>()
        set(value) {
            field = value
            currentItemPosition = currentItemPosition.coerceIn(0, maxOf(0, value.size - 1))
            invalidate()
        }

    var currentItemPosition = 0
        private set

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    fun setAtmospheric(atmospheric: Boolean) {
        this.atmospheric = atmospheric
        invalidate()
    }

    fun setVisibleItemCount(count: Int) {
        visibleItemCount = maxOf(1, count)
        requestLayout()
    }

    fun setItemSpace(space: Int) {
        itemSpace = space
        requestLayout()
    }

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
    }

    /** Shows [position] as the selection without telling the listener. */
    fun setSelectedItemPosition(position: Int) {
        currentItemPosition = position.coerceIn(0, maxOf(0, data.size - 1))
        invalidate()
    }

    private fun itemHeight() = (paint.textSize + itemSpace).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize(itemHeight() * visibleItemCount + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        if (data.isEmpty()) return
        val middle = visibleItemCount / 2
        for (row in 0 until visibleItemCount) {
            val index = positionAt(currentItemPosition + row - middle) ?: continue
            // With atmospheric on, this stub only paints the outer rows light gray instead of dark
            // gray, while the library's atmospheric mode fades items by transparency towards the
            // edges.
            paint.color = if (row == middle) Color.BLACK else if (atmospheric) Color.LTGRAY else Color.DKGRAY
            val y = height / 2f + (row - middle) * itemHeight() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(data[index].toString(), width / 2f, y, paint)
        }
    }

    private fun positionAt(position: Int): Int? = when {
        data.isEmpty() -> null
        cyclic -> Math.floorMod(position, data.size)
        position in data.indices -> position
        else -> null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        if (event.action == MotionEvent.ACTION_UP) {
            val step = if (event.y < height / 2f) -1 else 1
            val next = positionAt(currentItemPosition + step)
            if (next != null && next != currentItemPosition) {
                currentItemPosition = next
                invalidate()
                listener?.onItemSelected(this, data[next]!!, next)
            }
            performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
