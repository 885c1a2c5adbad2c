/*
 * Builds plain AlertDialogs on the given activity.
 */
package lib.common.core.util.helper

import android.app.Activity
import android.app.AlertDialog
import com.belranex.answer.model.LuckDrawBean

object DialogUtil {
    fun showTipDialog(activity: Activity, msg: String) {
        AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("知道了", null).show()
    }

    /**
     * Shows the prize. Its button runs the block, and the dialog closes when the block returns true.
     */
    fun showLuckDrawDialog(activity: Activity, bean: LuckDrawBean, onReceive: () -> Boolean) {
        // The positive listener is null and the real handler is set after show(). AlertDialog's
        // own listener would always dismiss, and getButton returns the button only once the dialog
        // is shown.
        val dialog = AlertDialog.Builder(activity)
            .setTitle("恭喜中奖")
            .setMessage("抽中${bean.money}元")
            .setPositiveButton("领取", null)
            .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (onReceive()) {
                dialog.dismiss()
            }
        }
    }
}
