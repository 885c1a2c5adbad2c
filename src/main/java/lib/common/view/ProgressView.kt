/*
 * A custom view that draws a horizontal fill.
 */
package lib.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A bar that fills the given ratio of its width.
 */
class ProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint().apply { color = Color.parseColor("#FF9800") }
    private var ratio = 0f

    init {
        setBackgroundColor(Color.parseColor("#EEEEEE"))
    }

    fun setRatio(ratio: Float) {
        this.ratio = ratio
        // invalidate schedules onDraw with the new ratio.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The fill runs from the left edge to width × ratio: on a 200 px view, 0.25 draws 50 px.
        canvas.drawRect(0f, 0f, width * ratio, height.toFloat(), paint)
    }
}
