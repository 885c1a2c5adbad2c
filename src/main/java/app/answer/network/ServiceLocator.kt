/*
 * A process-wide holder for one Retrofit instance, from which create() builds implementations of
 * API interfaces such as AnswerApi. All of them share one OkHttp client and the Gson from
 * JsonUtils.
 */
package app.answer.network

import app.answer.network.json.JsonUtils
import lib.common.core.util.config.AppConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit for the backend. Its base URL is the setting "answer.base.url" (this machine by
 * default), and every request names the signed-in user in the "userId" header.
 */
class ServiceLocator private constructor() {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still build a single
         * ServiceLocator.
         */
        private val instance by lazy { ServiceLocator() }

        fun instance() = instance
    }

    /**
     * The interceptor reads AppConfig.getUserId() on every request, so a userId stored after
     * sign-in applies at once. Before sign-in the header is an empty string.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("answer.base.url", "http://localhost:8080/"))
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("userId", AppConfig.getUserId()).build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create(JsonUtils.gson))
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
