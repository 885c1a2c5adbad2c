package stub.ad

import android.app.Activity
import android.util.Log

/**
 * Stand-in for the reward-video ad service, which is not rebuilt: the video "plays" and closes at
 * once, watched to the end (not skipped).
 */
object RewardVideoAd {
    fun show(activity: Activity, type: Int, scene: String, onClose: (isSkip: Boolean) -> Unit) {
        Log.d("RewardVideoAd", "show: type: $type, scene: $scene in ${activity.localClassName}")
        onClose(false)
    }
}
