/*
 * A process-wide context holder that App fills in at start.
 */
package lib.common.core.util.helper

import android.content.Context

/**
 * Resources from the application context, which the application class hands in at its start.
 */
object ResUtil {
    lateinit var context: Context

    fun init(context: Context) {
        // Keeps the application context rather than the one passed in, so holding it here doesn't
        // keep a screen alive.
        this.context = context.applicationContext
    }

    fun getString(id: Int): String = context.getString(id)

    fun getDimension(id: Int): Int = context.resources.getDimensionPixelSize(id)
}
