/*
 * Wraps each call on the AnswerApi service in a suspend function. Each function either builds a
 * JSON or multipart request body from its arguments or passes the arguments straight through, then
 * returns the service's reply. The service is created once, on first use, through ServiceLocator,
 * and every method of the instance shares it. Every method catches any Exception, logs a message
 * with the tag "AnswerRepository::" and returns null, so a null from here can mean either a failed
 * call or a null reply. Some methods return the whole BaseResponse, others only its result field.
 */
package app.answer.remote

import android.util.Log
import app.answer.network.ServiceLocator
import app.answer.network.json.JsonUtils
import com.testlife.keeplive.ad.log
import com.belranex.answer.main.SplashFragment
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
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 远程数据仓库
 */
class AnswerRemoteRepository {
    /**
     * Built lazily on first access with Kotlin's default synchronized lazy mode, so nothing is
     * created until a method runs, and every method then uses this one instance.
     */
    val service: AnswerApi by lazy { ServiceLocator.instance().create(AnswerApi::class.java) }

    /**
     * Posts a JSON object with keys userId, selection and questionId, e.g.
     * {"userId":"7","selection":"B","questionId":"12"}; Gson writes the keys in HashMap iteration
     * order, not insertion order.
     */
    suspend fun checkSelection(userId: String, selection: String, questionId: String): BaseResponse<SelectionBean>? {
        try {
            val map: HashMap<String, String> = HashMap()
            map["userId"] = userId
            map["selection"] = selection
            map["questionId"] = questionId
            val json = JsonUtils.gson.toJson(map)
            // The content type fixes UTF-8, and every JSON-posting method in this class uses this
            // same media type string.
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return service.checkSelection(body)
        } catch (e: Exception) {
            log("checkSelection error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

    /**
     * Posts {"taskNo": taskNo} and hands back the server's BaseResponse unchanged.
     */
    suspend fun completedTask(taskNo: String): BaseResponse<String>? {
        try {
            val map: HashMap<String, String> = HashMap()
            map["taskNo"] = taskNo
            val json = JsonUtils.gson.toJson(map)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return service.completedTask(body)
        } catch (e: Exception) {
            log("completedTask error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

    /**
     * The map is empty, which Gson serializes to {}, so the endpoint receives a JSON body with no
     * fields.
     */
    suspend fun deleteSelf(): BaseResponse<String>? {
        try {
            val map: HashMap<String, String> = HashMap()
            val json = JsonUtils.gson.toJson(map)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return service.deleteSelf(body)
        } catch (e: Exception) {
            log("deleteSelf error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

    /**
     * Sends the same empty {} body as deleteSelf.
     */
    suspend fun firstPay(): BaseResponse<String>? {
        try {
            val map: HashMap<String, String> = HashMap()
            val json = JsonUtils.gson.toJson(map)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return service.firstPay(body)
        } catch (e: Exception) {
            log("firstPay error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

    /**
     * Returns only the list held in result, so null comes back either when the call throws or when
     * result itself is null.
     */
    suspend fun getBulletScreens(): List<BulletScreenBean>? {
        try {
            return service.getBulletScreens().result
        } catch (e: Exception) {
            log("getBulletScreens: ", "AnswerRepository::")
            return null
        }
    }

    suspend fun getQuestion(userId: String): BaseResponse<QuestionBean>? {
        try {
            val map: HashMap<String, String> = HashMap()
            map["userId"] = userId
            val json = JsonUtils.gson.toJson(map)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return service.getQuestion(body)
        } catch (e: Exception) {
            log("getQuestion error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

    /**
     * channel goes to the service as a direct argument, not in a body; the ?. means a null reply
     * from the service also yields null here, just like an exception.
     */
    suspend fun getSwitch(channel: String): SwitchBean? {
        try {
            return service.getSwitch(channel)?.result
        } catch (e: Exception) {
            log("getSwitch: ", "AnswerRepository::")
            return null
        }
    }

    /**
     * Passes userId straight to the service and returns only the result field, not the
     * BaseResponse around it.
     */
    suspend fun getTenRedEnvelope(userId: String): TenRedBean? {
        try {
            return service.getTenRedEnvelope(userId).result
        } catch (e: Exception) {
            log("getTenRedEnvelope: ", "AnswerRepository::")
            return null
        }
    }

    /**
     * Takes no arguments; as in getSwitch, a null reply or a null result gives null.
     */
    suspend fun getUnFinishedUserTasks(): UnFinishedBean? {
        try {
            return service.getUnFinishedUserTasks()?.result
        } catch (e: Exception) {
            log("getUnFinishedUserTasks: ", "AnswerRepository::")
            return null
        }
    }

    /**
     * userId is passed through unchanged, and only the result field is returned.
     */
    suspend fun getUserInfo(userId: String): UserBean? {
        try {
            return service.getUserInfo(userId).result
        } catch (e: Exception) {
            log("getUserInfo: ", "AnswerRepository::")
            return null
        }
    }

    /**
     * isCpm picks the endpoint: true sends the body to postAdInfoByCpm, false to postAdInfo. Both
     * get the same body, e.g. {"adId":"a1","adScene":"splash","cpm":"3.2"}, and isCpm itself is
     * not put into it.
     */
    suspend fun postAdInfo(isCpm: Boolean, adId: String, adScene: String, cpm: String): BaseResponse<String>? {
        try {
            val map: HashMap<String, String> = HashMap()
            map["adId"] = adId
            map["adScene"] = adScene
            map["cpm"] = cpm
            val json = JsonUtils.gson.toJson(map)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            // Writes the full map, values included, through android.util.Log directly instead of
            // through log.
            Log.d("AnswerRepository::", "postAdInfo: $map")
            return if (isCpm) {
                service.postAdInfoByCpm(body)
            } else {
                service.postAdInfo(body)
            }
        } catch (e: Exception) {
            log("firstPay error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

    /**
     * userId goes straight to the service, and only the result field is returned.
     */
    suspend fun openLuckDraw(userId: String): LuckDrawBean? {
        try {
            return service.openLuckDraw(userId).result
        } catch (e: Exception) {
            log("openLuckDraw: ", "AnswerRepository::")
            return null
        }
    }

    /**
     * Posts {"userId": ..., "redEnveNo": ...} and returns the whole BaseResponse so the caller can
     * read more than the result.
     */
    suspend fun openRedEnvelope(userId: String, redEnveNo: String): BaseResponse<OpenRedBean>? {
        try {
            val map: HashMap<String, String> = HashMap()
            map["userId"] = userId
            map["redEnveNo"] = redEnveNo
            val json = JsonUtils.gson.toJson(map)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return service.openRedEnvelope(body)
        } catch (e: Exception) {
            log("openRedEnvelope error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

    /**
     * type is passed unchanged alongside userId, and only the result field is returned.
     */
    suspend fun openTodayDraw(userId: String, type: String): TodayDrawBean? {
        try {
            return service.openTodayDraw(userId, type).result
        } catch (e: Exception) {
            log("openLuckDraw: ", "AnswerRepository::")
            return null
        }
    }

    /**
     * Unlike the other pass-through calls, this returns the whole BaseResponse rather than its
     * result field.
     */
    suspend fun seeAd(userId: String): BaseResponse<String>? {
        try {
            return service.seeAd(userId)
        } catch (e: Exception) {
            log("seeAd: ", "AnswerRepository::")
            return null
        }
    }

    /**
     * The map, values included, is logged before it is serialized.
     */
    suspend fun seeAdRedOrTask(no: String, type: String): BaseResponse<String>? {
        try {
            val map: HashMap<String, String> = HashMap()
            map["no"] = no
            map["type"] = type
            log("seeAdRedOrTask: $map", "AnswerRepository::")
            val json = JsonUtils.gson.toJson(map)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return service.seeAdRedOrTask(body)
        } catch (e: Exception) {
            log("getQuestion error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

    /**
     * deviceId is not a parameter but is read from SplashFragment.getDeviceId() at call time. The
     * map's value type is String? so that result can be stored whatever its nullability.
     */
    suspend fun statistic(correct: String, type: String, userId: String): BaseResponse<String>? {
        try {
            val map: HashMap<String, String?> = HashMap()
            map["correct"] = correct
            map["type"] = type
            map["userId"] = userId
            map["deviceId"] = SplashFragment.getDeviceId()
            log("statistic: $map", "AnswerRepository::")
            val json = JsonUtils.gson.toJson(map)
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return service.statistic(body)
        } catch (e: Exception) {
            log("getQuestion error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

    /**
     * Each path becomes one form part with field name "file" and the fixed filename "IMG.jpg", so
     * several files carry identical names and differ only by position. An empty list makes
     * MultipartBody.Builder.build() throw IllegalStateException, which is caught and yields null.
     * Only the list of parts is passed to the service, not the built body.
     */
    suspend fun uploadSingleFile(paths: List<String>): BaseResponse<String>? {
        try {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            for (path in paths) {
                val file = File(path)
                // asRequestBody opens the file only when the body is written, so a missing path is
                // not detected at this point.
                builder.addFormDataPart("file", "IMG.jpg",
                    file.asRequestBody("multipart/form-data".toMediaTypeOrNull()))
            }
            return service.uploadSingleFile(builder.build().parts)
        } catch (e: Exception) {
            log("getMineInfo error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

    /**
     * All eight arguments go into one JSON object. The key for androidId is spelled androidid, so
     * the name sent in the body differs from the parameter name, and renaming a key changes the
     * payload.
     */
    suspend fun wxLogin(
        code: String,
        deviceId: String,
        position: String,
        phoneNo: String,
        imei: String,
        androidId: String,
        mac: String,
        oaid: String
    ): BaseResponse<WxLoginBean>? {
        try {
            val map: HashMap<String, String> = HashMap()
            map["code"] = code
            map["deviceId"] = deviceId
            map["position"] = position
            map["phoneNo"] = phoneNo
            map["imei"] = imei
            map["androidid"] = androidId
            map["mac"] = mac
            map["oaid"] = oaid
            val json = JsonUtils.gson.toJson(map)
            // only the keys are logged: the values hold the login code and device identifiers
            Log.d("AnswerRepository::", "wxLogin: param: ${map.keys}")
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            return service.wxLogin(body)
        } catch (e: Exception) {
            log("wxLogin error!: ${e.message}", "AnswerRepository::")
            return null
        }
    }

}
