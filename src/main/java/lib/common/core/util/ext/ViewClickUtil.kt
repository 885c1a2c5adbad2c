/*
 * Gives views alpha press feedback and a double-click guard. The guard keeps one lastView and
 * lastClickTime pair for the whole process, so clicking another view resets it.
 */
package lib.common.core.util.ext

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

object ViewClickUtil {
    private const val FAST_CLICK_TIME = 500L
    private var lastView: View? = null
    private var lastClickTime = 0L

    fun addTextClickEffect(view: View) = addPressEffect(view, 0.6f)

    fun addImageClickEffect(view: View) = addPressEffect(view, 0.4f)

    @SuppressLint("ClickableViewAccessibility")
    private fun addPressEffect(view: View, pressedAlpha: Float) {
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = pressedAlpha
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            // Returning false leaves the touch unconsumed, so the view's click listener still
            // fires.
            false
        }
    }

    /**
     * True for a second click on the same view within FAST_CLICK_TIME.
     */
    fun isFastClick(view: View): Boolean {
        // uptimeMillis is not affected by wall-clock changes.
        val now = SystemClock.uptimeMillis()
        // Example: clicks at 1000 and 1400 ms on one view make the second fast. A third at 1600 is
        // compared with 1400 and is also fast, because every call updates the time.
        val fast = view === lastView && now - lastClickTime < FAST_CLICK_TIME
        lastView = view
        lastClickTime = now
        return fast
    }
}
