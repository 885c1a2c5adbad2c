package stub.wechat

/**
 * Stand-in for WeChat sign-in, which is not rebuilt: it grants at once and hands back a login code
 * for this device.
 */
object WeChatLogin {
    fun requestCode(deviceId: String) = "wx-$deviceId"
}
