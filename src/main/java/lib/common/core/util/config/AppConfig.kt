/*
 * Reads the channel from a system property and keeps the userId in the "app_config" preferences.
 */
package lib.common.core.util.config

import android.content.Context
import com.belranex.answer.model.SwitchBean
import lib.common.core.util.helper.ResUtil

/**
 * The switch values loaded for the channel (the setting "answer.channel") and the signed-in user,
 * whose id is kept across starts.
 */
object AppConfig {
    /**
     * Null until AnswerViewModel.start stores it; until then the getters below report off and 0.
     */
    var switchBean: SwitchBean? = null

    fun getChannel(): String = System.getProperty("answer.channel", "official")

    fun isFirstPayOpen() = switchBean?.firstPay == "1"

    fun isTomorrowPickOpen() = switchBean?.tomorrowPick == "1"

    fun getLimitPayDays() = switchBean?.limitPayDays ?: 0

    private fun prefs() = ResUtil.context.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    /**
     * An empty string means no user. ResUtil must be initialised first, or reading the context
     * throws.
     */
    fun getUserId(): String = prefs().getString("user_id", null) ?: ""

    fun setUserId(userId: String) {
        prefs().edit().putString("user_id", userId).apply()
    }
}
