/*
 * Formats countdown seconds for display.
 */
package lib.common.core.util.ext

object TimeUtil {
    /**
     * "mm:ss", or "h:mm:ss" from an hour on.
     */
    fun makeLeftTimeStr(seconds: Long): String {
        val hours = seconds / 3600
        // 3725 seconds gives 1 hour and "02:05", so "1:02:05"; 90 gives "01:30".
        val minutesAndSeconds = String.format("%02d:%02d", seconds % 3600 / 60, seconds % 60)
        return if (hours > 0) "$hours:$minutesAndSeconds" else minutesAndSeconds
    }
}
