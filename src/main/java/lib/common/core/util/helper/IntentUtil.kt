/*
 * Builds an app-market intent; NEW_TASK allows starting it from a non-activity context.
 */
package lib.common.core.util.helper

import android.content.Intent
import android.net.Uri

object IntentUtil {
    /**
     * Opens the app market's page of the package.
     */
    fun buildIntent(packageName: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
