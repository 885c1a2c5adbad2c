/*
 * Launches the app, waits for the Mine screen's user id, then prints every shown, non-empty
 * TextView in its view tree, depth first.
 */
package com.belranex.answer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.android.synthetic.main.fragment_mine.view.*
import org.junit.Test

/**
 * The start (see README): runs the launcher under Robolectric against the server stand-in and
 * prints what the Mine screen shows.
 */
class AppStart : AppTestBase() {

    @Test
    fun start() {
        launch()
        // Launch waits only for a fragment and a question, so the profile text is awaited here.
        idleUntil { screen.tv_mine_user_id.text.isNotEmpty() }
        println("Mine screen:")
        print(screen)
    }

    private fun print(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
