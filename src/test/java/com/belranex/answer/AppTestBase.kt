/*
 * Runs each test's app against AnswerServer. launch sets the channel's switch, gets this device's
 * account, lets the test edit its user, then builds MainActivity and waits for a fragment and a
 * question. All waits go through idleUntil, the other helpers read the single MineFragment's view,
 * and finish tears the activity down after each test.
 */
package com.belranex.answer

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.belranex.answer.home.AnswerViewModel
import com.belranex.answer.main.MainActivity
import com.belranex.answer.main.SplashFragment
import com.belranex.answer.mine.MineFragment
import com.belranex.answer.model.SwitchBean
import com.belranex.answer.model.UserBean
import java.time.Duration
import kotlinx.android.synthetic.main.fragment_mine.view.*
import kotlinx.android.synthetic.main.item_with_draw.view.*
import lib.common.core.util.config.AppConfig
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stub.server.AnswerServer
import stub.wechat.WeChatLogin

/**
 * Starts the app as a user does, against the server stand-in, with this device's user prepared there.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    protected var controller: ActivityController<MainActivity>? = null
    val activity get() = controller!!.get()
    /**
     * single() and the cast fail unless the Mine fragment is the activity's only fragment.
     */
    val screen: View get() = (activity.supportFragmentManager.fragments.single() as MineFragment).requireView()
    /**
     * Scoped to the activity, so every call returns the same instance while the activity lives.
     */
    val viewModel get() = ViewModelProvider(activity).get(AnswerViewModel::class.java)

    fun launch(tomorrowPick: Boolean = false, prepare: UserBean.() -> Unit = {}): AnswerServer.Account {
        AnswerServer.start().switches[AppConfig.getChannel()] = SwitchBean("1", if (tomorrowPick) "1" else "0", 2)
        // accountFor finds an existing account by login code, so launches on this device reuse it
        // until a test removes it.
        val account = AnswerServer.accountFor(WeChatLogin.requestCode(SplashFragment.getDeviceId()))
        // Edited before the activity starts, so the first user fetch already returns these values.
        account.user.prepare()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { activity.supportFragmentManager.fragments.isNotEmpty() && viewModel.mCurrentQuestionBean.value != null }
        return account
    }

    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
    }

    fun idleUntil(condition: () -> Boolean) {
        // A ten-second wall-clock limit; the failure names the last toast, which is where the
        // app's error messages appear.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; last toast: ${ShadowToast.getTextOfLatestToast()}" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep lets network replies on other threads post back before the next pass.
            Thread.sleep(10)
        }
    }

    /** Clicks as a user does, a second after the last click, and waits for the toast it gives. */
    fun click(view: View, toast: String? = null) {
        // One second of looper time passes first, and reset drops older toasts so only this
        // click's toast can end the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ShadowToast.reset()
        view.performClick()
        if (toast != null) idleUntil { ShadowToast.getTextOfLatestToast() == toast }
    }

    /** Changes the user on the server and reloads it into the screen. */
    fun update(account: AnswerServer.Account, change: UserBean.() -> Unit) {
        account.user.change()
        viewModel.getUserInfo()
        idleUntil { viewModel.mUserBean.value == account.user }
    }

    /** The choices as laid out after the last change. */
    fun choices(): List<View> {
        // 50 ms of looper time lets the list lay out before its children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return screen.with_draw_recycler_view.run { (0 until childCount).map { getChildAt(it) } }
    }

    fun choice(text: String) = choices().single { it.tv_money.text == text }

    fun selected() = choices().single { (it.background as ColorDrawable).color == Color.parseColor("#FFE0B2") }.tv_money.text
}
