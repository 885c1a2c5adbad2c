/*
 * Declares the backend's calls as suspend Retrofit methods, which ServiceLocator.create turns into
 * a working implementation. Every call returns a BaseResponse wrapping the bean of its result.
 * POST calls take a ready-built RequestBody, GET calls take query parameters and the upload takes
 * multipart parts. The client already adds the userId header, so a userId appears in a signature
 * only where the endpoint also wants it as a query.
 */
package app.answer.remote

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
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The backend's endpoints: each path is "api/" and the method's name.
 */
interface AnswerApi {
    /**
     * In the tests, a wrong selection gives correct "0". A selection for a question that is no
     * longer current is refused with code 101.
     */
    @POST("api/checkSelection")
    suspend fun checkSelection(@Body body: RequestBody): BaseResponse<SelectionBean>

    @POST("api/completedTask")
    suspend fun completedTask(@Body body: RequestBody): BaseResponse<String>

    @POST("api/deleteSelf")
    suspend fun deleteSelf(@Body body: RequestBody): BaseResponse<String>

    /**
     * In the tests this succeeds once the balance covers 0.3 and deducts that amount; a second
     * call answers with a message instead.
     */
    @POST("api/firstPay")
    suspend fun firstPay(@Body body: RequestBody): BaseResponse<String>

    @GET("api/getBulletScreens")
    suspend fun getBulletScreens(): BaseResponse<List<BulletScreenBean>>

    @POST("api/getQuestion")
    suspend fun getQuestion(@Body body: RequestBody): BaseResponse<QuestionBean>

    /**
     * Here the response itself is declared nullable, as it is for getUnFinishedUserTasks.
     */
    @GET("api/getSwitch")
    suspend fun getSwitch(@Query("channel") channel: String): BaseResponse<SwitchBean>?

    @GET("api/getTenRedEnvelope")
    suspend fun getTenRedEnvelope(@Query("userId") userId: String): BaseResponse<TenRedBean>

    @GET("api/getUnFinishedUserTasks")
    suspend fun getUnFinishedUserTasks(): BaseResponse<UnFinishedBean>?

    @GET("api/getUserInfo")
    suspend fun getUserInfo(@Query("userId") userId: String): BaseResponse<UserBean>

    /**
     * The tests show postAdInfoByCpm receiving the ad id, scene and cpm as fields, while this one
     * receives the report without cpm.
     */
    @POST("api/postAdInfo")
    suspend fun postAdInfo(@Body body: RequestBody): BaseResponse<String>

    @POST("api/postAdInfoByCpm")
    suspend fun postAdInfoByCpm(@Body body: RequestBody): BaseResponse<String>

    @GET("api/openLuckDraw")
    suspend fun openLuckDraw(@Query("userId") userId: String): BaseResponse<LuckDrawBean>

    @POST("api/openRedEnvelope")
    suspend fun openRedEnvelope(@Body body: RequestBody): BaseResponse<OpenRedBean>

    @GET("api/openTodayDraw")
    suspend fun openTodayDraw(@Query("userId") userId: String, @Query("type") type: String): BaseResponse<TodayDrawBean>

    @GET("api/seeAd")
    suspend fun seeAd(@Query("userId") userId: String): BaseResponse<String>

    @POST("api/seeAdRedOrTask")
    suspend fun seeAdRedOrTask(@Body body: RequestBody): BaseResponse<String>

    @POST("api/statistic")
    suspend fun statistic(@Body body: RequestBody): BaseResponse<String>

    /**
     * Each part carries one file. In the tests a successful upload moves the user to approveStatus
     * "1".
     */
    @Multipart
    @POST("api/uploadSingleFile")
    suspend fun uploadSingleFile(@Part parts: List<MultipartBody.Part>): BaseResponse<String>

    /**
     * Exchanges a login code for a userId; in the tests the same code gives back the same user.
     */
    @POST("api/wxLogin")
    suspend fun wxLogin(@Body body: RequestBody): BaseResponse<WxLoginBean>
}
