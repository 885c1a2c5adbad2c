/*
 * UI helpers for fragments and view models; opening a screen always goes through
 * ContainerActivity.
 */
package lib.common.core.util.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.belranex.answer.middle.base.BaseAdActivity
import com.belranex.answer.middle.base.ContainerActivity

object ToastUtil {
    fun showToast(context: Context?, msg: String?) {
        // Does nothing when there is no context, such as when a fragment is detached.
        context ?: return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Null when the activity is null or not a BaseAdActivity.
     */
    fun getBaseAdActivity(activity: Activity?) = activity as? BaseAdActivity

    /**
     * Opens the target fragment in its own screen; the extras that the block puts on the intent
     * become the fragment's arguments.
     */
    fun startActivity(fragment: Fragment, target: Fragment, block: (Intent) -> Unit) {
        // Only the target's class is used; ContainerActivity creates a new instance of it.
        val intent = ContainerActivity.intent(fragment.requireContext(), target.javaClass)
        block(intent)
        fragment.startActivity(intent)
    }
}
