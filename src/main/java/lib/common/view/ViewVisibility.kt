/*
 * Wraps a possibly null view so that visibility can be set without null checks; with a null view
 * each call does nothing, and build returns the same object.
 */
package lib.common.view

import android.view.View

class ViewVisibility private constructor(private val view: View?) {

    companion object {
        fun of(view: View?) = ViewVisibility(view)
    }

    fun build() = this

    fun visible() {
        view?.visibility = View.VISIBLE
    }

    fun invisible() {
        view?.visibility = View.INVISIBLE
    }

    fun gone() {
        view?.visibility = View.GONE
    }
}
