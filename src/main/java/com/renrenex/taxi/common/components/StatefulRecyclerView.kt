/*
 * Keeps a state that decides, at each draw, whether the list draws its rows or one centred line of
 * emptyText. invokeState stores the state and invalidates, so the next draw follows it. While the
 * state is EMPTY, touches stop before they reach the list.
 */
package com.renrenex.taxi.common.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A list that is in one state at a time: EMPTY draws a notice in place of the rows, and no row
 * takes a touch; ROWS draws the rows.
 */
class StatefulRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    var state = ROWS
        private set

    var emptyText: String = ""

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        // 16 scaled pixels, so the notice follows the user's font size setting.
        textSize = 16 * resources.displayMetrics.scaledDensity
    }

    /**
     * Any value other than EMPTY draws the rows, not only ROWS.
     */
    fun invokeState(state: Int) {
        this.state = state
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (state == EMPTY)
            canvas.drawText(emptyText, width / 2f, height / 2f, paint)
        else
            super.dispatchDraw(canvas)
    }

    /**
     * In EMPTY the event goes no further, so neither the list nor its rows react to it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean = state != EMPTY && super.dispatchTouchEvent(ev)

    companion object {
        const val EMPTY = 1
        const val ROWS = 3
    }
}
