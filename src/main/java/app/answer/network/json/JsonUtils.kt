/*
 * Holds the single Gson instance that ServiceLocator's converter uses.
 */
package app.answer.network.json

import com.google.gson.Gson

object JsonUtils {
    val gson = Gson()
}
