/*
 * Writes a debug-level logcat line, taking the message before the tag.
 */
package com.testlife.keeplive.ad

import android.util.Log

fun log(msg: String, tag: String) {
    Log.d(tag, msg)
}
