/*
 * Hands the application context to ResUtil at process start, before screens use it.
 */
package com.belranex.answer

import android.app.Application
import lib.common.core.util.helper.ResUtil

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        ResUtil.init(this)
    }
}
