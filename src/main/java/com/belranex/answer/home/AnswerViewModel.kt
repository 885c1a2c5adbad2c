/*
 * Holds the signed-in user and the current question as LiveData and runs the backend calls on
 * viewModelScope, so clearing the ViewModel cancels them and callbacks arrive on the main thread.
 * start is the startup sequence: it loads the channel switch, signs in with a device-based code
 * when no userId is kept, then loads the user and the question before calling onReady. Signed-in
 * means only that AppConfig holds a non-empty userId.
 */
package com.belranex.answer.home

import android.app.Activity
import android.provider.Settings
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.answer.remote.AnswerRemoteRepository
import com.belranex.answer.main.SplashFragment
import com.belranex.answer.model.LuckDrawBean
import com.belranex.answer.model.QuestionBean
import com.belranex.answer.model.UserBean
import com.belranex.answer.net.BaseResponse
import kotlinx.coroutines.launch
import lib.common.core.util.config.AppConfig
import lib.common.core.util.ext.ToastUtil
import lib.common.core.util.helper.ResUtil
import stub.wechat.WeChatLogin

class AnswerViewModel : ViewModel() {
    private val repository = AnswerRemoteRepository()
    val mUserBean = MutableLiveData<UserBean>()
    val mCurrentQuestionBean = MutableLiveData<QuestionBean>()

    fun start(onReady: () -> Unit) {
        viewModelScope.launch {
            // A null result leaves every switch flag in AppConfig reading as off.
            AppConfig.switchBean = repository.getSwitch(AppConfig.getChannel())
            if (!hasLogin()) {
                val deviceId = SplashFragment.getDeviceId()
                // ANDROID_ID can be null; it is then sent as an empty string.
                val androidId = Settings.Secure.getString(ResUtil.context.contentResolver, Settings.Secure.ANDROID_ID)
                // If sign-in yields no userId, nothing is stored, and the loads below go out with
                // an empty id.
                repository.wxLogin(WeChatLogin.requestCode(deviceId), deviceId, "", "", "", androidId ?: "", "", "")
                    ?.result?.userId?.let { AppConfig.setUserId(it) }
            }
            loadUserInfo()
            // A null result keeps the previous question.
            repository.getQuestion(AppConfig.getUserId())?.result?.let { mCurrentQuestionBean.value = it }
            // onReady runs even when sign-in or the loads failed.
            onReady()
        }
    }

    private suspend fun loadUserInfo() {
        repository.getUserInfo(AppConfig.getUserId())?.let { mUserBean.value = it }
    }

    fun getUserInfo() {
        viewModelScope.launch { loadUserInfo() }
    }

    fun firstPay(onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val response = repository.firstPay()
            // Success is code 100; a null response reports false with a null message.
            onResult(response?.code == 100, response?.msg)
        }
    }

    fun openLuckDraw(onBean: (LuckDrawBean) -> Unit, onFail: () -> Unit) {
        viewModelScope.launch {
            // onBean returns Unit, so onFail runs only when the repository gives null.
            repository.openLuckDraw(AppConfig.getUserId())?.let(onBean) ?: onFail()
        }
    }

    fun uploadSingleFile(paths: List<String>, onResponse: (BaseResponse<String>) -> Unit, onFail: (String?) -> Unit) {
        viewModelScope.launch {
            repository.uploadSingleFile(paths)?.let(onResponse) ?: onFail(null)
        }
    }

    fun hasLogin() = AppConfig.getUserId().isNotEmpty()

    fun isGuest() = !hasLogin()

    /**
     * Guests also get a "please sign in first" toast. checkGuest is the inverse, so it shows the
     * same toast.
     */
    fun checkLogin(activity: Activity): Boolean {
        if (isGuest()) {
            ToastUtil.showToast(activity, "请先登录")
        }
        return hasLogin()
    }

    fun checkGuest(activity: Activity) = !checkLogin(activity)
}
