/*
 * A generic host that lets any fragment open as its own screen. Callers build the intent with
 * intent(), then add extras that become the fragment's arguments.
 */
package com.belranex.answer.middle.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Shows the fragment named by the intent, with the intent's extras as its arguments.
 */
class ContainerActivity : FragmentActivity() {

    companion object {
        private const val EXTRA_FRAGMENT = "fragment"

        fun intent(context: Context, fragment: Class<out Fragment>): Intent =
            Intent(context, ContainerActivity::class.java).putExtra(EXTRA_FRAGMENT, fragment.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment with its arguments, so a new
        // one is made only on a fresh start.
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory
                .instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
