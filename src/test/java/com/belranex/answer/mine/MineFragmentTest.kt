/*
 * Checks the Mine screen end to end: each test prepares the user on AnswerServer through launch,
 * then reads the screen's texts, choices, toasts, dialogs or started activities. Countdowns are
 * moved with the main looper's clock, while expiring choices are waited out in real time. Removing
 * an account from AnswerServer.accounts makes later requests fail as for an unknown user.
 */
package com.belranex.answer.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.belranex.answer.AppTestBase
import com.belranex.answer.middle.base.ContainerActivity
import java.io.File
import java.time.Duration
import kotlinx.android.synthetic.main.fragment_mine.view.*
import kotlinx.android.synthetic.main.fragment_setting.*
import kotlinx.android.synthetic.main.fragment_withdraw_record.*
import kotlinx.android.synthetic.main.item_with_draw.view.*
import lib.common.core.event.MineDailyWithDrawEvent
import lib.common.core.util.config.AppConfig
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stub.server.AnswerServer

class MineFragmentTest : AppTestBase() {
    /**
     * Epoch milliseconds an hour ahead, so a time-limited choice stays for the whole test.
     */
    private val inAnHour get() = System.currentTimeMillis() + 3_600_000

    @Test
    fun freshStartSignsInAndShowsTheProfile() {
        val account = launch { currentMoney = 1.5; level = "3" }
        assertEquals(account.userId, AppConfig.getUserId())
        assertEquals("ID: ${account.user.uuid}", screen.tv_mine_user_id.text)
        assertEquals("1.5元", screen.tv_mine_money.text)
        assertEquals("LV 3", screen.tv_mine_level.text)
    }

    @Test
    fun choicesInMoneyOrderAndATapMovesSelectionAndTips() {
        launch { showOneHundred = "1"; oneHundredOutMoney = 100.0; oneHundredTime = inAnHour }
        // The 100元 choice sorts among the fixed amounts, and the first, 0.3元, starts selected.
        assertEquals(listOf("0.3元", "100元", "300元", "500元", "1000元", "2000元"), choices().map { it.tv_money.text })
        assertEquals("0.3元", selected())
        choice("500元").performClick()
        assertEquals("500元", selected())
        // The explain text shows the amount as a Double, 500.0, unlike the choice label.
        assertEquals("500.0元提现说明", screen.tv1.text)
        assertTrue(screen.tv_bottom_tips.text.startsWith("累计登录10天"))
        choice("1000元").performClick()
        assertTrue(screen.tv_bottom_tips.text.startsWith("累计登录15天"))
    }

    @Test
    fun nextDayAndFirstPayChoicesShowTheirTips() {
        launch(tomorrowPick = true) { totalCorrectCount = 3 }
        // The same count of 3 appears in both tips: the first-pay one asks for 5, the next-day one
        // for 20.
        assertEquals("新手专享，猜对5道题目即可领取\n【当前已经猜对题目数】3题", screen.tv_bottom_tips.text)
        choice("20元").performClick()
        assertEquals("次日提现说明", screen.tv1.text)
        assertEquals("累计答对20首歌解锁金额\n【累计答对】：3首", screen.tv_bottom_tips.text)
    }

    @Test
    fun luckDrawCountsDownThenOpensItsDialog() {
        val account = launch { showLuckDraw = "1"; luckDrawRestTime = 300 }
        // 300 seconds first shows 04:5x; after the reload and one looper second the text must read
        // exactly 04:58.
        assertTrue(screen.tv_left_time.text.startsWith("本次提现机会即将失败，剩余04:5"))
        update(account) { level = "4" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("本次提现机会即将失败，剩余04:58", screen.tv_left_time.text.toString())
        click(screen.tv_change)
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // openLuckDraw adds its random prize to the server user, so the expected text reads
        // currentMoney after the draw.
        assertEquals("抽中${account.user.currentMoney}元", shadowOf(dialog).message)
        click(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE), "恭喜中奖")
        // With the account gone the next request is refused, and the screen must switch to its
        // status view; pausing and resuming must bring the content back.
        AnswerServer.accounts.remove(account.userId)
        click(screen.tv_change)
        idleUntil { screen.cl_status.visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.cl_content.visibility)
        controller!!.pause().resume()
        assertEquals(View.VISIBLE, screen.cl_content.visibility)
    }

    @Test
    fun withdrawChanceCountsDownAndRunsTheWithdrawRules() {
        val account = launch { showCanOutMoney = "1"; canOutMoneyRestTime = 120; canOutMoney = 0.3 }
        // 120 seconds shows 01:59 after launch and 01:58 one looper second after the reload.
        assertEquals("可提现0.3元，01:59后失效", screen.tv_left_time1.text.toString())
        update(account) { level = "4" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("可提现0.3元，01:58后失效", screen.tv_left_time1.text.toString())
        click(screen.tv_with_draw_change, "余额不足")
    }

    @Test
    fun dailyEventSelectsItsAmountAndAnExpiredOneIsRemoved() {
        launch {
            // The 100元 choice expires after 1.5 s and the 200元 one after 3 s of real time, which
            // idleUntil's sleeps wait out.
            showOneHundred = "1"; oneHundredOutMoney = 100.0; oneHundredTime = System.currentTimeMillis() + 1500
            showTwoHundred = "1"; twoHundredOutMoney = 200.0; twoHundredTime = System.currentTimeMillis() + 3000
        }
        EventBus.getDefault().post(MineDailyWithDrawEvent(200.0))
        assertEquals("200元", selected())
        // Losing an unselected choice keeps the selection; losing the selected one falls back to
        // 0.3元.
        idleUntil { choices().none { it.tv_money.text == "100元" } }
        assertEquals("200元", selected())
        idleUntil { choices().none { it.tv_money.text == "200元" } }
        assertEquals("0.3元", selected())
    }

    @Test
    fun guestIsStoppedBeforeTheAd() {
        launch()
        // An empty user id makes the user a guest; the reward type must stay empty, so no ad was
        // started.
        AppConfig.setUserId("")
        com.belranex.answer.home.HomeFragment.setRewardType("")
        click(screen.tv_with_draw, "请先登录")
        assertEquals("", com.belranex.answer.home.HomeFragment.getRewardType())
    }

    @Test
    fun withdrawAfterTheAdPaysTheFirstWithdrawal() {
        // These values pass the first-pay rules; the server takes 0.3 of the 0.5, leaving 0.2 on
        // screen.
        launch { currentMoney = 0.5; totalCorrectCount = 5; continueLoginTimes = 2 }
        click(screen.tv_with_draw, "提现成功！")
        idleUntil { viewModel.mUserBean.value!!.payStatus == "1" }
        assertEquals("0.2元", screen.tv_mine_money.text)
    }

    @Test
    fun questionGivesTheNextWithdrawalProgressAndTodaySubToast() {
        launch { totalCorrectCount = 7 }
        // With 7 correct answers, both the tip and the toast count 3 more to the next chance.
        assertEquals("距离下次提现机会，还差道3题", screen.tv_before_with_draw_tips.text.toString())
        click(screen.tv_today_sub, "继续答对3题，再次提现哦")
    }

    @Test
    fun settingsShowTheUser() {
        val account = launch { nikeName = "小明" }
        click(screen.iv_setting)
        // Robolectric only records the started intent; building ContainerActivity from it runs the
        // settings screen.
        val settings = Robolectric.buildActivity(ContainerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val fragment = settings.supportFragmentManager.fragments.single() as SettingFragment
        assertEquals("ID: ${account.user.uuid}", fragment.tv_setting_id.text)
        assertEquals("小明", fragment.tv_setting_name.text)
    }

    @Test
    fun recordShowsTheFirstWithdrawal() {
        launch { payStatus = "1" }
        click(screen.tv_record_btn)
        val record = Robolectric.buildActivity(ContainerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // payStatus 1 makes the record list the first 0.3元 withdrawal as paid.
        assertEquals("新手专享提现 0.3元 已到账", (record.supportFragmentManager.fragments.single() as WithdrawRecordFragment).tv_record.text)
    }

    @Test
    fun pickedScreenshotIsUploadedForReview() {
        val account = launch()
        val picked = pickScreenshot()
        idleUntil { screen.tv_upload.text == "【上传好评状态】：审核中" }
        // The server's only upload must hold exactly the bytes written to the picked file.
        assertArrayEquals(picked, account.uploads.single())
        AnswerServer.accounts.remove(account.userId)
        // A second upload for the removed account ends in the unknown-user toast.
        pickScreenshot()
        idleUntil { ShadowToast.getTextOfLatestToast() == "用户不存在" }
    }

    /**
     * Clicks upload, expects a GET_CONTENT request, and answers it with a temp file's URI as the
     * picker would, returning the bytes it wrote.
     */
    private fun pickScreenshot(): ByteArray {
        click(screen.btn_upload)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val bytes = byteArrayOf(7, 8, 9)
        val file = File.createTempFile("shot", ".jpg").apply { writeBytes(bytes) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return bytes
    }

    @Test
    fun pasteOpensTheMarketPage() {
        launch()
        click(screen.tv_paste)
        // The paste button must open the market details page of a fixed package.
        assertEquals("market://details?id=com.svkj.dddtjsb", shadowOf(activity).nextStartedActivity.dataString)
    }
}
