/*
 * Pins the order of the withdraw checks. After each refusal the test fixes only that condition on
 * the server and reloads, so the next click must show the next rule's toast.
 */
package com.belranex.answer.mine

import com.belranex.answer.AppTestBase
import kotlinx.android.synthetic.main.fragment_mine.view.*
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The withdraw button's rules, each met in turn by the user on the server.
 */
class WithDrawRulesTest : AppTestBase() {

    @Test
    fun dealWithDrawChecksInOrder() {
        val account = launch { currentMoney = 0.2 }
        click(screen.tv_with_draw, "余额不足")
        // Enough money with payStatus 1 is refused as already withdrawn, before the answer count
        // is checked.
        update(account) { currentMoney = 1000.0; payStatus = "1" }
        click(screen.tv_with_draw, "已提现！")
        update(account) { payStatus = "0"; totalCorrectCount = 3 }
        click(screen.tv_with_draw, "继续答对2题可提现")
        update(account) { totalCorrectCount = 5; continueLoginTimes = 1 }
        click(screen.tv_with_draw, "连续登陆1天可提现")
        // After choosing 500元, the login demand rises from 1 day to 7.
        choice("500元").performClick()
        update(account) { continueLoginTimes = 3 }
        click(screen.tv_with_draw, "连续登陆7天可提现")
        update(account) { continueLoginTimes = 10 }
        click(screen.tv_with_draw, "未上传评论截图，请评论并上传")
        update(account) { approveStatus = "1" }
        click(screen.tv_with_draw, "正在审核中")
        update(account) { approveStatus = "3" }
        click(screen.tv_with_draw, "审核未通过")
        // Level 25 is 5 short, so this choice needs level 30.
        update(account) { approveStatus = "2"; level = "25" }
        click(screen.tv_with_draw, "等级不足，还差5级即可提现")
    }

    @Test
    fun onWithDrawClickByType() {
        // tomorrowPick adds the 20元 next-day choice, checked after the 100元 one.
        val account = launch(tomorrowPick = true) {
            showOneHundred = "1"; oneHundredOutMoney = 100.0; oneHundredTime = System.currentTimeMillis() + 3_600_000
        }
        choice("100元").performClick()
        click(screen.tv_with_draw, "余额不足")
        choice("20元").performClick()
        click(screen.tv_with_draw, "答对20题解锁金额")
        update(account) { todayCorrectCount = 30 }
        click(screen.tv_with_draw, "连续登陆2天可提现")
        update(account) { continueLoginTimes = 2 }
        click(screen.tv_with_draw, "继续答对50首可提现")
        update(account) { todayCorrectCount = 80 }
        click(screen.tv_with_draw)
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // The final click passes every rule above, so a dialog appears instead of a toast.
        assertTrue(message == "系统繁忙稍后再试" || message.startsWith("非常抱歉"))
    }
}
