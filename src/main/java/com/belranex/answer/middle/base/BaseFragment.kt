/*
 * The base for the app's screens: a subclass supplies its layout and fills initView and initData,
 * which run only once the view exists, so synthetic view lookups in them work.
 */
package com.belranex.answer.middle.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/**
 * Inflates getLayoutId(), then runs initView() and initData(); while needRegisterEvent() is true
 * the fragment is registered with EventBus as long as it has a view.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun needRegisterEvent() = false

    open fun initView() {}

    open fun initData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration pairs with onDestroyView, so needRegisterEvent must return the same value
        // both times. A class registered without @Subscribe methods makes EventBus throw.
        if (needRegisterEvent()) {
            EventBus.getDefault().register(this)
        }
        // initView runs before initData, so data loading can rely on the views already being set
        // up.
        initView()
        initData()
    }

    override fun onDestroyView() {
        if (needRegisterEvent()) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }
}
