/*
 * Exercises the remote repository end to end against an in-process AnswerServer. It runs under
 * Robolectric, which supplies the Android runtime behind AppConfig's and the device id's
 * SharedPreferences. Most tests sign in a fresh user with a random code and store its userId as
 * the header value. They then check both the responses and the server's account state, with code
 * 100 for success and 101 for repeated or stale operations.
 */
package app.answer.remote

import com.belranex.answer.main.SplashFragment
import com.belranex.answer.model.SwitchBean
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import lib.common.core.util.config.AppConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.AnswerServer

@RunWith(RobolectricTestRunner::class)
class AnswerRemoteRepositoryTest {
    /**
     * JUnit creates a new instance for each test, so each test starts its own server.
     */
    private val server = AnswerServer.start()
    private val repository = AnswerRemoteRepository()

    /**
     * runBlocking turns each suspend call into a plain one, with the repository as the receiver.
     */
    private fun <T> call(block: suspend AnswerRemoteRepository.() -> T) = runBlocking { repository.block() }

    /**
     * Only the code varies; !! asserts that the repository didn't give null.
     */
    private fun login(code: String) = call { wxLogin(code, "device", "", "", "", "", "", "") }!!

    private fun signIn(): AnswerServer.Account {
        val userId = login(UUID.randomUUID().toString()).result!!.userId!!
        // Stored so that the userId header on later calls names this user.
        AppConfig.setUserId(userId)
        return server.accounts[userId]!!
    }

    @Test
    fun signInGivesOneUserPerCode() {
        val first = login("code-a")
        assertEquals(100, first.code)
        // The same code gives the same user; a different code gives a different one.
        assertEquals(first.result, login("code-a").result)
        assertNotEquals(first.result, login("code-b").result)
        val userId = first.result!!.userId!!
        assertEquals(server.accounts[userId]!!.user.uuid, call { getUserInfo(userId) }!!.uuid)
        // An unknown user gives null rather than an error response.
        assertNull(call { getUserInfo("nobody") })
    }

    @Test
    fun answersAreCheckedAgainstTheCurrentQuestion() {
        val account = signIn()
        val question = call { getQuestion(account.userId) }!!.result!!
        // server.answer supplies the right selection for the account's current question.
        val right = call { checkSelection(account.userId, server.answer(account), question.questionId!!) }!!.result!!
        assertEquals("1", right.correct)
        assertEquals(1, account.user.totalCorrectCount)
        // The reward is added to a balance that starts at 0.
        assertEquals(right.money!!, account.user.currentMoney!!, 1e-9)
        val next = call { getQuestion(account.userId) }!!.result!!
        val wrong = next.selections!!.first { it != server.answer(account) }
        assertEquals("0", call { checkSelection(account.userId, wrong, next.questionId!!) }!!.result!!.correct)
        assertEquals(1, account.user.totalCorrectCount)
        // The first question is no longer current, so answering it again is refused with 101.
        assertEquals(101, call { checkSelection(account.userId, wrong, question.questionId!!) }!!.code)
    }

    @Test
    fun switchIsTheChannels() {
        server.switches["test"] = SwitchBean("1", "0", 3)
        assertEquals(SwitchBean("1", "0", 3), call { getSwitch("test") })
    }

    @Test
    fun firstPayOnceWhenTheBalanceAllowsAndShowsInBulletScreens() {
        val account = signIn()
        // The starting balance of 0 is too low.
        assertEquals("余额不足", call { firstPay() }!!.msg)
        account.user.currentMoney = 0.5
        assertEquals(100, call { firstPay() }!!.code)
        assertEquals("1", account.user.payStatus)
        // 0.5 − 0.3 leaves 0.2 after the withdrawal.
        assertEquals(0.2, account.user.currentMoney!!, 1e-9)
        assertEquals("已提现", call { firstPay() }!!.msg)
        // The withdrawal appears as the newest bullet-screen line.
        assertEquals("用户${account.user.uuid}成功提现0.3元", call { getBulletScreens() }!!.last().content)
    }

    @Test
    fun drawsAndEnvelopesAddTheirAmount() {
        val account = signIn()
        val luck = call { openLuckDraw(account.userId) }!!.money!!
        val today = call { openTodayDraw(account.userId, "1") }!!.money!!
        assertEquals(10, call { getTenRedEnvelope(account.userId) }!!.redEnveNos!!.size)
        val red = call { openRedEnvelope(account.userId, "R1") }!!.result!!.money!!
        // Each amount adds to the balance, so their sum matches it within half a cent.
        assertEquals(luck + today + red, account.user.currentMoney!!, 0.005)
        assertEquals(9, call { getTenRedEnvelope(account.userId) }!!.redEnveNos!!.size)
        // An envelope opens once; opening it again gives 101.
        assertEquals(101, call { openRedEnvelope(account.userId, "R1") }!!.code)
    }

    @Test
    fun completedTaskLeavesTheUnfinishedList() {
        signIn()
        // A new account starts with three unfinished tasks.
        assertEquals(listOf("T1", "T2", "T3"), call { getUnFinishedUserTasks() }!!.taskNos)
        assertEquals(100, call { completedTask("T2") }!!.code)
        assertEquals(listOf("T1", "T3"), call { getUnFinishedUserTasks() }!!.taskNos)
        // Completing a task that has already left the list gives 101.
        assertEquals(101, call { completedTask("T2") }!!.code)
    }

    @Test
    fun reportsReachTheirEndpoints() {
        val account = signIn()
        call { postAdInfo(true, "ad1", "scene", "12.5") }
        // With true as the first argument, the report goes to postAdInfoByCpm with the ad id,
        // scene and cpm as fields.
        assertEquals("postAdInfoByCpm" to mapOf("adId" to "ad1", "adScene" to "scene", "cpm" to "12.5"), server.reports.last())
        call { postAdInfo(false, "ad2", "scene", "0") }
        assertEquals("postAdInfo", server.reports.last().first)
        assertEquals(100, call { seeAd(account.userId) }!!.code)
        call { seeAdRedOrTask("R2", "1") }
        assertEquals("seeAdRedOrTask" to mapOf("no" to "R2", "type" to "1"), server.reports.last())
        call { statistic("1", "2", account.userId) }
        // statistic adds the stored device id by itself.
        assertEquals(SplashFragment.getDeviceId(), server.reports.last().second["deviceId"])
    }

    @Test
    fun uploadKeepsTheFileAndAFailedUploadGivesNull() {
        val account = signIn()
        val file = File.createTempFile("shot", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertEquals(100, call { uploadSingleFile(listOf(file.path)) }!!.code)
        // The server keeps the uploaded bytes unchanged, and the user moves to approval status
        // "1".
        assertArrayEquals(byteArrayOf(1, 2, 3), account.uploads.single())
        assertEquals("1", account.user.approveStatus)
        // No files, or a path that doesn't exist, gives null instead of a response.
        assertNull(call { uploadSingleFile(emptyList()) })
        assertNull(call { uploadSingleFile(listOf(file.path + ".missing")) })
    }

    @Test
    fun deleteSelfRemovesTheUser() {
        val account = signIn()
        assertEquals(100, call { deleteSelf() }!!.code)
        // After deletion the user can no longer be fetched.
        assertNull(call { getUserInfo(account.userId) })
    }
}
