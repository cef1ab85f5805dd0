// Stand-in for the SlideView library's slide-to-confirm control: a label with a square thumb the
// user drags from left to right to confirm.
package ng.max.slideview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class SlideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val label = TextView(context)
    private val thumb = View(context)
    private var listener: OnSlideCompleteListener? = null
    private var sliding = false
    private var grabOffset = 0f

    init {
        // Only android:text is read from the layout, so the SlideView library's own styling
        // attributes have no effect on this stub.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        label.text = a.getText(0)
        a.recycle()
        label.gravity = Gravity.CENTER
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        val size = (48 * resources.displayMetrics.density).toInt()
        thumb.setBackgroundColor(Color.DKGRAY)
        addView(thumb, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
    }

    fun setOnSlideCompleteListener(listener: OnSlideCompleteListener?) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val track = (width - thumb.width).toFloat()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val left = thumb.left + thumb.translationX
                val onThumb = event.x >= left && event.x <= left + thumb.width &&
                    event.y >= thumb.top && event.y <= thumb.bottom
                if (!onThumb) return false
                sliding = true
                grabOffset = event.x - thumb.translationX
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!sliding) return false
                thumb.translationX = (event.x - grabOffset).coerceIn(0f, maxOf(track, 0f))
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!sliding) return false
                sliding = false
                val reachedEnd = event.actionMasked == MotionEvent.ACTION_UP &&
                    track > 0f && thumb.translationX >= track * 0.9f
                thumb.translationX = 0f
                if (reachedEnd) listener?.onSlideComplete(this)
                return true
            }
        }
        return false
    }

    interface OnSlideCompleteListener {
        fun onSlideComplete(slideView: SlideView)
    }
}
