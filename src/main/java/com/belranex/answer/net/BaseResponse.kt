package com.belranex.answer.net

/**
 * The backend's answer: code 100 is success, any other code comes with msg.
 */
data class BaseResponse<T>(val code: Int = 0, val msg: String? = null, val result: T? = null)
