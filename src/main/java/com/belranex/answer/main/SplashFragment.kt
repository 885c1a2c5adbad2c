/*
 * Supplies a per-install device id, kept in the "device" preferences, for sign-in and statistics.
 */
package com.belranex.answer.main

import android.content.Context
import lib.common.core.util.helper.ResUtil
import java.util.UUID

class SplashFragment {

    companion object {
        /**
         * This device's id, made once and then kept.
         */
        fun getDeviceId(): String {
            val prefs = ResUtil.context.getSharedPreferences("device", Context.MODE_PRIVATE)
            // The first call generates a random UUID and stores it with apply. Later calls read it
            // back, so the id lasts until the app's data is cleared.
            return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("device_id", it).apply()
            }
        }
    }
}
