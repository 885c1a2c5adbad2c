/*
 * Answers each request sent to an in-process MockWebServer, so start() must run first; start()
 * also sets the "answer.base.url" system property to the server's address. dispatch reads a JSON
 * body when the content subtype is json, picks the account by userId from the query, body or
 * header, and routes on the last path segment. A success is wrapped in a BaseResponse with code
 * 100; a Refused error gives code 101 with its message. Accounts live only in memory: wxLogin
 * creates or reuses one per login code, and the endpoints that need an account refuse an unknown
 * userId. checkSelection must echo the current questionId, and each checked answer moves on to the
 * next question.
 */
package stub.server

import com.belranex.answer.model.BulletScreenBean
import com.belranex.answer.model.LuckDrawBean
import com.belranex.answer.model.OpenRedBean
import com.belranex.answer.model.QuestionBean
import com.belranex.answer.model.SelectionBean
import com.belranex.answer.model.SwitchBean
import com.belranex.answer.model.TenRedBean
import com.belranex.answer.model.TodayDrawBean
import com.belranex.answer.model.UnFinishedBean
import com.belranex.answer.model.UserBean
import com.belranex.answer.model.WxLoginBean
import com.belranex.answer.net.BaseResponse
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import kotlin.random.Random

/**
 * Stand-in for the app's backend, which can't be had: it keeps users in memory and answers every
 * endpoint of AnswerApi from the request it gets, served by OkHttp's MockWebServer on this machine.
 */
object AnswerServer : Dispatcher() {
    private val gson = Gson()
    private val songs = listOf("青春纪念册", "海阔天空", "小幸运", "后来", "光年之外", "平凡之路")

    class Account(val userId: String, val code: String, val user: UserBean) {
        var questionNo = 0
        val redEnveNos = (1..10).map { "R$it" }.toMutableList()
        val taskNos = mutableListOf("T1", "T2", "T3")
        val uploads = mutableListOf<ByteArray>()
    }

    private class Refused(msg: String) : Exception(msg)

    val accounts = LinkedHashMap<String, Account>()
    val switches = HashMap<String, SwitchBean>()
    /** What the report endpoints got: the endpoint and its values. */
    val reports = mutableListOf<Pair<String, Map<String, String?>>>()
    private val withdrawals = mutableListOf<String>()
    private val server = MockWebServer()
    private var lastUserId = 0

    /** Starts the server once and points the app's setting "answer.base.url" at it. */
    fun start(): AnswerServer {
        if (server.dispatcher !== this) {
            server.dispatcher = this
            server.start()
        }
        System.setProperty("answer.base.url", server.url("/").toString())
        return this
    }

    @Synchronized
    fun accountFor(code: String) = accounts.values.firstOrNull { it.code == code }
        ?: Account("${++lastUserId}", code, UserBean(uuid = "${100000 + lastUserId}")).also {
            accounts[it.userId] = it
        }

    fun answer(account: Account) = songs[account.questionNo % songs.size]

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val type = request.getHeader("Content-Type")?.toMediaType()
        val body: Map<String, String?> = if (type?.subtype == "json") {
            @Suppress("UNCHECKED_CAST")
            gson.fromJson(request.body.readUtf8(), Map::class.java) as Map<String, String?>
        } else emptyMap()
        val endpoint = url.pathSegments.last()
        val account = accounts[url.queryParameter("userId") ?: body["userId"] ?: request.getHeader("userId")]
        val response = try {
            BaseResponse(100, "ok", respond(endpoint, account, body, request, type))
        } catch (e: Refused) {
            BaseResponse(101, e.message, null)
        }
        return MockResponse().setBody(gson.toJson(response))
    }

    private fun respond(endpoint: String, account: Account?, body: Map<String, String?>, request: RecordedRequest, type: okhttp3.MediaType?): Any? {
        val url = request.requestUrl!!
        when (endpoint) {
            "wxLogin" -> return WxLoginBean(accountFor(body["code"] ?: throw Refused("缺少登录码")).userId)
            "getSwitch" -> return switches[url.queryParameter("channel")] ?: SwitchBean()
            "getBulletScreens" -> return withdrawals.map { BulletScreenBean(it) }
            "postAdInfo", "postAdInfoByCpm", "statistic", "seeAdRedOrTask" -> {
                reports.add(endpoint to body)
                return "ok"
            }
        }
        account ?: throw Refused("用户不存在")
        val user = account.user
        return when (endpoint) {
            "getUserInfo" -> user
            "getQuestion" -> QuestionBean(
                "${account.questionNo}", (songs - answer(account)).shuffled().take(3).plus(answer(account)).sorted(),
                "${user.questionLevel}", "${user.totalCorrectCount}"
            )
            "checkSelection" -> {
                if (body["questionId"] != "${account.questionNo}") throw Refused("题目已过期")
                val correct = body["selection"] == answer(account)
                account.questionNo++
                if (correct) {
                    user.todayCorrectCount = user.todayCorrectCount!! + 1
                    user.totalCorrectCount = user.totalCorrectCount!! + 1
                    user.questionLevel = (user.totalCorrectCount!! / 10 + 1) * 10
                }
                SelectionBean(if (correct) "1" else "0", if (correct) addMoney(user, 0.1) else 0.0)
            }
            "firstPay" -> {
                if (user.payStatus == "1") throw Refused("已提现")
                if (user.currentMoney!! < 0.3) throw Refused("余额不足")
                addMoney(user, -0.3)
                user.payStatus = "1"
                withdrawals.add("用户${user.uuid}成功提现0.3元")
                "ok"
            }
            "openLuckDraw" -> LuckDrawBean("0", addMoney(user, Random.nextInt(1, 100) / 100.0)).also { user.showLuckDraw = "0" }
            "openTodayDraw" -> TodayDrawBean(addMoney(user, Random.nextInt(1, 100) / 100.0))
            "getTenRedEnvelope" -> TenRedBean(account.redEnveNos.toList())
            "openRedEnvelope" -> {
                if (!account.redEnveNos.remove(body["redEnveNo"])) throw Refused("红包不存在")
                OpenRedBean(addMoney(user, Random.nextInt(1, 50) / 100.0))
            }
            "getUnFinishedUserTasks" -> UnFinishedBean(account.taskNos.toList())
            "completedTask" -> if (account.taskNos.remove(body["taskNo"])) "ok" else throw Refused("任务不存在")
            "seeAd" -> "ok".also { reports.add(endpoint to mapOf("userId" to account.userId)) }
            "uploadSingleFile" -> {
                MultipartReader(request.body, type!!.parameter("boundary")!!).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        if (part.headers["Content-Disposition"]!!.contains("name=\"file\"")) {
                            account.uploads.add(part.body.readByteArray())
                        }
                    }
                }
                if (account.uploads.isEmpty()) throw Refused("没有文件")
                user.approveStatus = "1"
                "ok"
            }
            "deleteSelf" -> "ok".also { accounts.remove(account.userId) }
            else -> throw Refused("未知接口")
        }
    }

    private fun addMoney(user: UserBean, money: Double): Double {
        user.currentMoney = Math.round((user.currentMoney!! + money) * 100) / 100.0
        return money
    }
}
