/*
 * Runs the ViewModel's startup sequence once, then puts MineFragment in the content area.
 */
package com.belranex.answer.main

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.belranex.answer.home.AnswerViewModel
import com.belranex.answer.middle.base.BaseAdActivity
import com.belranex.answer.mine.MineFragment

/**
 * The start: loads the switch, signs in when no user is kept, loads the user and the current
 * question, then shows the Mine screen.
 */
class MainActivity : BaseAdActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores MineFragment and the ViewModel survives, so
        // start is not run a second time.
        if (savedInstanceState == null) {
            // onReady comes after the backend calls, so MineFragment appears only once they have
            // finished or failed.
            ViewModelProvider(this).get(AnswerViewModel::class.java).start {
                supportFragmentManager.beginTransaction().replace(android.R.id.content, MineFragment()).commit()
            }
        }
    }
}
