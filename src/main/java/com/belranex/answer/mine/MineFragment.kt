/*
 * Shows the user's profile, balance and a grid of withdrawal amounts, and runs each withdrawal
 * request through a rewarded ad and then a chain of eligibility checks. initView builds the amount
 * list in mWithDrawData and selects its first entry. initData then observes the user bean in the
 * activity-scoped AnswerViewModel: each update refreshes the header, restarts the two per-second
 * countdowns driven by CountdownHandler, and may add time-limited daily entries. The withdraw
 * button only starts an ad tagged with reward type "5"; the actual checks run later in
 * onRewardCloseEvent through onWithDrawClick and dealWithDraw. mSelectBean is shared by all of
 * these paths and is expected to point at an element of mWithDrawData.
 */
package com.belranex.answer.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.svkj.dddtjsb.R
import com.testlife.keeplive.ad.log
import com.belranex.answer.home.AnswerViewModel
import com.belranex.answer.home.HomeFragment
import com.belranex.answer.middle.base.BaseAdActivity
import com.belranex.answer.middle.base.BaseFragment
import com.belranex.answer.model.UserBean
import com.belranex.answer.model.WithDrawBean
import kotlinx.android.synthetic.main.fragment_mine.*
import lib.common.core.event.LoginOutEvent
import lib.common.core.event.MineDailyWithDrawEvent
import lib.common.core.event.RewardCloseEvent
import lib.common.core.util.ImageEngineFactory
import lib.common.core.util.config.AppConfig
import lib.common.core.util.ext.TimeUtil
import lib.common.core.util.ext.ToastUtil
import lib.common.core.util.ext.ViewClickUtil
import lib.common.core.util.helper.DialogUtil
import lib.common.core.util.helper.IntentUtil
import lib.common.core.util.helper.ResUtil
import lib.common.core.util.helper.SpanUtil
import lib.common.view.ViewVisibility
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Entry types used throughout: 1 is a regular tier, 2 a time-limited daily entry with an endTime,
 * 3 the 20-yuan next-day entry and 4 the 0.3 first-pay entry.
 */
@SuppressLint("UseRequireInsteadOfGet")
class MineFragment : BaseFragment() {

    companion object {
        private const val TAG = "MineFragment::"
        /**
         * Countdown values are in seconds, because the handler takes one off per 1000 ms tick, so
         * this is ten minutes. The progress bars show left / TOTAL_TIME, so 300 seconds left draws
         * half a bar.
         */
        private const val TOTAL_TIME = 10 * 60L
    }

    /**
     * Scoped to the host activity rather than to this fragment, so the user and question beans are
     * shared with anything else that requests AnswerViewModel from the same activity. The first
     * access must happen while the fragment is attached, or activity!! throws.
     */
    private val mViewModel by lazy {
        ViewModelProvider(activity!!).get(AnswerViewModel::class.java)
    }
    private val mAdapter by lazy {
        WithDrawAdapter(requireActivity())
    }
    /**
     * Order matters: index 0 is the default selection and the fallback after expired entries are
     * removed, and getWithDrawIndex counts positions among the type-1 entries in this list.
     */
    private val mWithDrawData = ArrayList<WithDrawBean>()
    /**
     * Seconds left on the luck-draw panel and on the time-limited withdraw panel; both are set
     * from the server value and decremented only by CountdownHandler.
     */
    private var mChangeLeftTime = 0L
    private var mWithdrawLeftTime = 0L
    /**
     * Created in initData. Both start*Countdown methods use it, so they must not run before
     * initData.
     */
    private lateinit var mHandler: CountdownHandler
    /**
     * Stays null until initWithDrawRecyclerView ends. refreshMoneyView and the withdraw click
     * return early while it is null.
     */
    private var mSelectBean: WithDrawBean? = null



    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun needRegisterEvent(): Boolean {
        return true
    }

    override fun initView() {
        super.initView()

        // Invisible keeps the layout space until the first user update, which then either shows
        // each panel or sets it to gone.
        ViewVisibility.of(layout_change).build().invisible()
        ViewVisibility.of(layout_with_draw).build().invisible()

        tv_mine_bottom_tips?.text = ResUtil.getString(R.string.mine_bottom_tips)
        // Rewrites the amount in the tip text to match the grid: "300" becomes "0.3" when the
        // first-pay entry is shown, and the other way round when it is not.
        if(AppConfig.isFirstPayOpen()){
            tv_mine_bottom_tips?.text = ResUtil.getString(R.string.mine_bottom_tips).replace("300", "0.3")
        }else{
            tv_mine_bottom_tips?.text = ResUtil.getString(R.string.mine_bottom_tips).replace("0.3", "300")
        }

        if (AppConfig.isFirstPayOpen()){
            // Added first, so the 0.3 entry becomes index 0 and is selected by default.
            mWithDrawData.add(WithDrawBean(false,0.3,4))
        }

        // The 20-yuan next-day entry replaces the 300 tier only if the user bean is already loaded
        // with showUserTomorrowPick "0". If the bean has not arrived yet when initView runs, the
        // 300 tier is used.
        if(AppConfig.isTomorrowPickOpen() && mViewModel.mUserBean.value != null && mViewModel.mUserBean.value!!.showUserTomorrowPick == "0"){
            mWithDrawData.add(WithDrawBean(false,20.0,3))
        }else{
            mWithDrawData.add(WithDrawBean(false,300.0,1))
        }

        mWithDrawData.add(WithDrawBean(false,500.0,1))
        mWithDrawData.add(WithDrawBean(false,1000.0,1))
        mWithDrawData.add(WithDrawBean(false,2000.0,1))



        // Resulting default: 0.3 with first-pay on, otherwise 20 or 300 depending on the branch
        // above.
        mWithDrawData[0].isSelected = true
        initWithDrawRecyclerView()

        // Runs after initWithDrawRecyclerView, because refreshMoneyView returns at once while
        // mSelectBean is still null.
        refreshMoneyView()

        ViewClickUtil.addTextClickEffect(tv_today_sub)
        ViewClickUtil.addImageClickEffect(iv_setting)
        ViewClickUtil.addTextClickEffect(tv_record_btn)
        ViewClickUtil.addTextClickEffect(tv_with_draw)

        // Requires a loaded question and a logged-in user, then compares level with correct. For
        // example, level 10 with 7 correct shows a toast asking for 3 more.
        tv_today_sub.setOnClickListener {
            if (mViewModel.mCurrentQuestionBean.value == null) {
                return@setOnClickListener
            }
            if (!mViewModel.checkLogin(activity!!)) {
                return@setOnClickListener
            }
            // Null or non-numeric strings count as 0 on both sides, so two missing values compare
            // as equal.
            val level = mViewModel.mCurrentQuestionBean.value!!.questionLevel?.toIntOrNull() ?: 0
            val correct = mViewModel.mCurrentQuestionBean.value!!.correctCount?.toIntOrNull() ?: 0
            if(level != correct) {
                ToastUtil.showToast(activity, "继续答对${level - correct}题，再次提现哦")
                return@setOnClickListener
            }
        }

        iv_setting.setOnClickListener {
            if (ViewClickUtil.isFastClick(it)) {
                return@setOnClickListener
            }
            // Missing user fields are passed as empty strings, so settings can open before the
            // user bean loads.
            SettingFragment.startActivity(
                requireActivity(),
                mViewModel.mUserBean.value?.uuid ?: "",
                mViewModel.mUserBean.value?.nikeName ?: "",
                mViewModel.mUserBean.value?.iconPath ?: "",
                mViewModel.isGuest()
            )
        }

        tv_record_btn.setOnClickListener {
            if (ViewClickUtil.isFastClick(it)) {
                return@setOnClickListener
            }
            // The record screen receives pay_status, or an empty string when the user bean is not
            // loaded.
            ToastUtil.startActivity(this, WithdrawRecordFragment()) { intent ->
                val payStatus = mViewModel.mUserBean.value?.payStatus ?: ""
                intent.putExtra("pay_status", payStatus)
            }
        }

        // Does not withdraw directly. Guests are stopped by checkGuest; otherwise reward type "5"
        // is stored and a rewarded ad is shown. The withdrawal checks run when that ad's close
        // event reaches onRewardCloseEvent.
        tv_with_draw.setOnClickListener {
            if (ViewClickUtil.isFastClick(it) || mSelectBean == null) {
                return@setOnClickListener
            }
            if (mViewModel.checkGuest(requireActivity())) {
                return@setOnClickListener
            }
            HomeFragment.setRewardType("5")
            ToastUtil.getBaseAdActivity(activity)?.showReward(1, "自动-提现")
        }

    }


    /**
     * Opens the image gallery; the pick comes back through onActivityResult under request code
     * 188.
     */
    private fun onUploadClick(){
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .apply {
                imageEngine(ImageEngineFactory.create())
                g(1)
                f(false)
                e(true)
                d(true)
                a(20)
                forResult(188)
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        log("onActivityResult: ", TAG)
        // The 188 here matches the 188 passed to forResult in onUploadClick. Change both together.
        if (resultCode == Activity.RESULT_OK && requestCode == 188/*图片选择*/) {
            // Only the first picked item is used, even if several come back.
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.isNullOrEmpty()) {
                return
            }
            val media = selectList[0]
            printMediaMsg(media)
            uploadFile(media)
        }
    }

    /**
     * Debug logging only. It dumps every path variant the picker can fill so the one used for
     * upload can be checked.
     */
    private fun printMediaMsg(media : LocalMedia) {
        log(
            "onActivityResult: " +
                    "id: ${media.id}, " +
                    "path: ${media.path}, " +
                    " realPath: ${media.realPath}, " +
                    " originalPath: ${media.originalPath}, " +
                    " androidQToPath: ${media.androidQToPath}, " +
                    " duration: ${media.duration}, " +
                    " isChecked: ${media.isChecked}, " +
                    " mimeType: ${media.mimeType}, " +
                    " width: ${media.width}, " +
                    " height: ${media.height}, " +
                    " size: ${media.size}, " +
                    " fileName: ${media.fileName}, " +
                    " parentFolderName: ${media.parentFolderName}, " +
                    " isMaxSelectEnabledMask: ${media.isMaxSelectEnabledMask}, " +
                    " compressPath: ${media.compressPath}, " +
                    " cutPath: ${media.cutPath}, ",
            TAG
        )
    }

    /**
     * Uploads compressPath, although realPath is what gets logged. On code 100 it refreshes the
     * user info, which brings in the new approveStatus; refreshMoneyView then hides the upload and
     * paste buttons for any status other than "0".
     */
    private fun uploadFile(media : LocalMedia) {
        log("uploadFile: ${media.realPath}", TAG)
        mViewModel.uploadSingleFile(
            listOf(media.compressPath),

            {
                log("uploadFile: $it", TAG)
                if (it.code == 100) {
                    ToastUtil.showToast(activity, "上传成功")
                    mViewModel.getUserInfo()
                } else {
                    ToastUtil.showToast(activity, it.msg)
                }
            },

            {
                log("uploadFile: $it", TAG)
                // The error callback may give a null or empty message, in which case a generic
                // failure text is shown.
                ToastUtil.showToast(activity, if (it.isNullOrEmpty()) "上传失败" else it)
            }

        )
    }

    override fun initData() {
        super.initData()

        // Handler(Looper.myLooper()!!) binds to the calling thread's looper, so this must run on a
        // thread that has one, such as the main thread.
        mHandler = CountdownHandler(this)

        // Tied to the activity's lifecycle, not the fragment's view, so it can fire while this
        // fragment has no view. Synthetic view lookups then return null, and the check below skips
        // the update.
        mViewModel.mUserBean.observe(activity!!, Observer {
            if (tv_mine_user_id == null) {
                return@Observer
            }
            // The nickname is preferred; the uuid is shown only when the nickname is null or
            // empty.
            tv_mine_user_id.text = if (it.nikeName.isNullOrEmpty()) "ID: ${it.uuid}" else "ID: ${it.nikeName}"
            tv_mine_money.text = "${it.currentMoney}元"



            // Guests always get the launcher icon, which is also the fallback when the avatar
            // fails to load.
            Glide.with(this)
                .load(if (mViewModel.isGuest()) R.mipmap.icon_launcher else it.iconPath)
                .error(R.mipmap.icon_launcher)
                .into(iv_icon)

            tv_mine_level.text = "LV ${it.level ?: 0}"

            // Each user update restarts a countdown from the server's remaining time, and the
            // start methods clear pending ticks so only one chain runs.
            if (it.showLuckDraw == "1") {
                startChangeCountdown(it.luckDrawRestTime ?: 0L)
            } else {
                ViewVisibility.of(layout_change).build().gone()
            }

            if (it.showCanOutMoney == "1") {
                startWithdrawCountdown(it.canOutMoneyRestTime)
            } else {
                ViewVisibility.of(layout_with_draw).build().gone()
            }

            refreshMoneyView()

            // May append the daily type-2 entries, and re-sorts the list when it does.
            onUserChangeForDailyWithDraw(it)
        })

        mViewModel.mCurrentQuestionBean.observe(activity!!, Observer {
            // Example: level 10 with 4 correct gives a ratio of 0.4 and leftCount 6.
            val level = mViewModel.mUserBean.value?.questionLevel ?: 0
            val correct = it.correctCount?.toIntOrNull() ?: 0
            val leftCount = level - correct

            // level comes from the user bean and correct from the current question. With level at 0
            // this float division gives NaN or Infinity, not an exception.
            tv_before_with_draw?.setRatio(correct * 1.0f / level)
            tv_before_with_draw_tips?.text = SpanUtil.highlight(
                "距离下次提现机会，还差道${leftCount}题",
                arrayOf(leftCount.toString())
            )

        })

        preload()

    }

    /**
     * Called from initData, onResume and onHiddenChanged, so it runs many times.
     * setOnClickListener replaces the previous listener, so repeated calls do not stack handlers.
     */
    private fun preload() {
        showContent()
        if (!hasWithDraw() && mViewModel.hasLogin()) {
            Log.d(TAG, "preload: 已经登录但还没有提现")
        }
        tv_paste?.let { ViewClickUtil.addTextClickEffect(it) }

        btn_upload?.let { ViewClickUtil.addTextClickEffect(it) }

        tv_paste?.setOnClickListener {
            // Builds an intent from this app's package name, or from an empty string if the
            // fragment is detached.
            val intent = IntentUtil.buildIntent(activity?.packageName ?: "")
            activity?.startActivity(intent)
        }

        btn_upload?.setOnClickListener {
            onUploadClick()
        }
    }

    /**
     * Picks the tip text from two values: the selection's tier from getWithDrawIndex and the login
     * days still missing from getLeftDay. Example: the 500 tier in a 300/500/1000/2000 list with 3
     * login days gives index 1 and leftDay 7. That shows the 10-day text without the screenshot
     * prompt, and the bottom tip layout is hidden at the end.
     */
    private fun refreshMoneyView() {
        if (mSelectBean == null) {
            return
        }
        val withDrawIndex = getWithDrawIndex()

        Log.d(TAG, "refreshMoneyView: with draw index: $withDrawIndex")

        val continueTime = mViewModel.mUserBean.value?.continueLoginTimes ?: 0
        val todayCorrectCount = mViewModel.mUserBean.value?.todayCorrectCount ?: 0
        val totalCorrectCount = mViewModel.mUserBean.value?.totalCorrectCount ?: 0
        val mSelectBean = mSelectBean!!
        val leftDay = getLeftDay(mSelectBean.money, continueTime)
        Log.d(TAG, "refreshMoneyView: left day: $leftDay")

        // Index -1 (a type-2 selection) hides all tip views, and the upload status below is
        // skipped as well.
        if (withDrawIndex == -1) {
            //隐藏控件
            ViewVisibility.of(tv_bottom_tips).build().gone()
            ViewVisibility.of(tv1).build().gone()
            ViewVisibility.of(layout_bottom_tip).build().gone()
            return
        }
        if (withDrawIndex == -2) {//次日提现
            tv1.text = "次日提现说明"
        }
        tv1.text = "${mSelectBean.money}元提现说明"
        // The screenshot prompt is added only once the required login days are reached (leftDay 0
        // or less).
        val startTip = if (leftDay > 0) "" else "，上传好评截图"
        when (withDrawIndex) {
            -3 -> {//新手专享
                ViewVisibility.of(tv_bottom_tips).build().visible()
                if(isShowBottomTip()) {
                    ViewVisibility.of(layout_bottom_tip).build().visible()
                }
                ViewVisibility.of(tv1).build().visible()
                tv_bottom_tips.text = "新手专享，猜对5道题目即可领取$startTip" +
                        "\n【当前已经猜对题目数】${mViewModel.mUserBean.value?.totalCorrectCount ?: 0}题"
            }
            -2 -> {//次日提现
                ViewVisibility.of(tv_bottom_tips).build().visible()
                ViewVisibility.of(layout_bottom_tip).build().gone()
                ViewVisibility.of(tv1).build().visible()
                tv1.text = "次日提现说明"
                // From 20 total correct answers the two-day text is shown; below that, the
                // unlock-at-20 text.
                if (isShowTomorrowTip()) {
                    tv_bottom_tips.text = "连续登录2天，每天答对80首歌$startTip" +
                            "\n【已累计登录天数】：${continueTime}天" +
                            "\n【累计答对】：${totalCorrectCount}首"
                } else {
                    tv_bottom_tips.text = "答对20题解锁金额"
                    tv_bottom_tips.text = "累计答对20首歌解锁金额$startTip" +
                            "\n【累计答对】：${totalCorrectCount}首"
                }
            }
            0 -> {
                showBottomTip()
                tv_bottom_tips.text = "累计登录5天，每天答对80首歌$startTip" +
                        "\n【已累计登录天数】：${continueTime}天" +
                        "\n【今日答对歌曲数】：${todayCorrectCount}首"
            }
            1 -> {
                showBottomTip()
                tv_bottom_tips.text = "累计登录10天，每天答对80首歌$startTip" +
                        "\n【已累计登录天数】：${continueTime}天" +
                        "\n【今日答对歌曲数】：${todayCorrectCount}首"
            }
            2 -> {
                showBottomTip()
                tv_bottom_tips.text = "累计登录15天，每天答对80首歌$startTip" +
                        "\n【已累计登录天数】：${continueTime}天" +
                        "\n【今日答对歌曲数】：${todayCorrectCount}首"
            }
            // Indexes 3 and 4 are reached only when a type-1 tier has three or four type-1 amounts
            // at or below it, such as 2000 in a 300/500/1000/2000 list, which gives 3. Those tiers
            // show no tips.
            3 -> {
                ViewVisibility.of(tv_bottom_tips).build().gone()
                ViewVisibility.of(tv1).build().gone()
                ViewVisibility.of(layout_bottom_tip).build().gone()
            }
            4 -> {
                ViewVisibility.of(tv_bottom_tips).build().gone()
                ViewVisibility.of(tv1).build().gone()
                ViewVisibility.of(layout_bottom_tip).build().gone()
            }
        }
        // Overrides any visible state set in the cases above: the bottom tip layout stays hidden
        // until the login days are met.
        if(leftDay > 0){
            ViewVisibility.of(layout_bottom_tip).build().gone()
        }
        // Status codes: "0" not uploaded, "1" under review, "2" approved, "3" rejected. Any other
        // value is displayed as not uploaded.
        val state = mViewModel.mUserBean.value?.approveStatus ?: "0"
        tv_upload?.setText(
            "【上传好评状态】：${
                when (state) {
                    "0" -> "未上传"
                    "1" -> "审核中"
                    "2" -> "已通过"
                    "3" -> "未通过"
                    else -> "未上传"
                }
            }"
        )

        // The upload and paste buttons are offered only while nothing has been uploaded.
        if(state == "0"){
            ViewVisibility.of(btn_upload).build().visible()
            ViewVisibility.of(tv_paste).build().visible()
        }else{
            ViewVisibility.of(btn_upload).build().gone()
            ViewVisibility.of(tv_paste).build().gone()
        }

    }


    /**
     * Same thresholds as the leftDay block in dealWithDraw; keep the two in step. Example: 1000
     * with 3 login days gives 15 - 3 = 12. The result turns negative once the days are exceeded.
     */
    private fun getLeftDay(money : Double,continueTime : Int) : Int{
        return if (money <= 300) {
            5 - continueTime
        } else if (money <= 500) {
            10 - continueTime
        } else {
            15 - continueTime
        }
    }

    /**
     * Maps the selection to the tip layout used by refreshMoneyView. Type 2 gives -1 (tips
     * hidden), type 3 gives -2 (next-day tips), and any other non-1 type, such as the type-4
     * first-pay entry, gives -3. For type 1 the result is the selection's place among the type-1
     * entries, so the first gives 0.
     */
    private fun getWithDrawIndex() : Int{
        if (mSelectBean == null) {
            return -1
        }
        if(mSelectBean!!.type == 2){
            return -1
        }
        if(mSelectBean!!.type == 3){
            return -2
        }
        if(mSelectBean!!.type != 1){
            return -3
        }
        // Starting at -1 and counting type-1 amounts at or below the selection makes the lowest
        // tier 0. Example: 1000 in a 300/500/1000/2000 list counts three and returns 2.
        var selectIndex = -1
        for (bean in mWithDrawData){
            if(bean.type == 1){
                if(bean.money <= mSelectBean!!.money){
                    selectIndex++
                }
            }
        }
        return selectIndex
    }

    /**
     * True when the balance reaches mAdapter.getFirstMoney() or the user has more than one login
     * day. Missing user data counts as 0 for both.
     */
    private fun isShowBottomTip() : Boolean{
        val currentMoney = mViewModel.mUserBean.value?.currentMoney ?: 0.0
        val continueTime = mViewModel.mUserBean.value?.continueLoginTimes ?: 0
        Log.d(TAG, "isShowBottomTip: currentMoney: $currentMoney, continueLoginTimes: $continueTime")
        return currentMoney >= mAdapter.getFirstMoney() || continueTime > 1
    }

    /**
     * The next-day tip switches to the two-day text at 20 total correct answers.
     */
    private fun isShowTomorrowTip() : Boolean{
        val totalCorrectCount = mViewModel.mUserBean.value?.totalCorrectCount ?: 0
        return totalCorrectCount >= 20
    }

    /**
     * The handler can tick after the view is gone, so both views are checked before any update.
     */
    private fun refreshChangeView() {
        if (tv_left_time == null || progress_change == null) {
            return
        }
        val leftTimeStr = TimeUtil.makeLeftTimeStr(mChangeLeftTime)
        tv_left_time?.text = SpanUtil.highlight(
            "本次提现机会即将失败，剩余${leftTimeStr}",
            arrayOf(leftTimeStr)
        )
        // Example: 450 seconds left gives 450 / 600 = 0.75 of the bar.
        progress_change?.setRatio(mChangeLeftTime * 1.0f / TOTAL_TIME)
    }

    private fun refreshWithdrawView() {
        // Same per-second refresh as refreshChangeView, but for the time-limited withdraw panel
        // and its amount.
        val leftTimeStr = TimeUtil.makeLeftTimeStr(mWithdrawLeftTime)
        val showMoney = mViewModel.mUserBean.value?.canOutMoney.toString()
        tv_left_time1?.text = SpanUtil.highlight(
            "可提现${showMoney}元" + "，${leftTimeStr}后失效",
            arrayOf(showMoney, leftTimeStr)
        )
        progress_change1?.setRatio(mWithdrawLeftTime * 1.0f / TOTAL_TIME)
    }

    private fun showContent() {
        cl_status.visibility = View.GONE
        cl_content.visibility = View.VISIBLE
    }

    /**
     * Swaps the content area for the status area; used when the luck draw request fails.
     */
    private fun showError() {
        cl_status.visibility = View.VISIBLE
        cl_content.visibility = View.GONE
    }

    /**
     * What 1 drives the luck-draw countdown. Removing pending what-1 messages before sending keeps
     * repeated user updates from starting a second chain that would tick twice per second.
     */
    private fun startChangeCountdown(time: Long) {
        ViewVisibility.of(layout_change).build().visible()
        mChangeLeftTime = time
        mHandler.removeMessages(1)
        mHandler.sendEmptyMessage(1)
        ViewClickUtil.addTextClickEffect(tv_change)
        tv_change.setOnClickListener {
            if (ViewClickUtil.isFastClick(it)) {
                return@setOnClickListener
            }
            showLuckDialog()
        }
    }

    /**
     * What 2 drives the withdraw countdown. Its button calls dealWithDraw with canOutMoney
     * directly, with no rewarded ad in between.
     */
    private fun startWithdrawCountdown(time: Long) {
        ViewVisibility.of(layout_with_draw).build().visible()
        mWithdrawLeftTime = time
        mHandler.removeMessages(2)
        mHandler.sendEmptyMessage(2)
        ViewClickUtil.addTextClickEffect(tv_with_draw_change)
        tv_with_draw_change.setOnClickListener {
            if (ViewClickUtil.isFastClick(it)) {
                return@setOnClickListener
            }
            val canOutMoney = mViewModel.mUserBean.value?.canOutMoney ?: 0.0
            dealWithDraw(canOutMoney)
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so queued delayed messages do not keep it
     * reachable. Each message takes one second off the matching counter, refreshes the view and
     * queues the next tick 1000 ms later. At zero it hides the panel and stops. Any what other
     * than 1 is treated as the withdraw countdown.
     */
    class CountdownHandler(fragment: MineFragment) : Handler(Looper.myLooper()!!) {


        private val fragmentRef = WeakReference<MineFragment>(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get() ?: return
            // Returns without re-sending, so a detached fragment or a finishing activity ends the
            // chain for good.
            if (fragment.context == null || fragment.activity == null || fragment.activity!!.isFinishing) {
                return
            }
            if (msg.what == 1) {
                // Trace for a start value of 3: the first, immediate message shows 2, then 1 and 0
                // follow one second apart, and the fourth message, at three seconds, hides the
                // panel.
                if (fragment.mChangeLeftTime > 0) {
                    --fragment.mChangeLeftTime
                    fragment.refreshChangeView()
                    sendEmptyMessageDelayed(1, 1000)
                } else {
                    Log.d(TAG, "handleMessage: 结束")
                    ViewVisibility.of(fragment.layout_change).build().gone()
                }
            } else {
                if (fragment.mWithdrawLeftTime > 0) {
                    --fragment.mWithdrawLeftTime
                    fragment.refreshWithdrawView()
                    sendEmptyMessageDelayed(2, 1000)
                } else {
                    Log.d(TAG, "handleMessage: 结束")
                    ViewVisibility.of(fragment.layout_with_draw).build().gone()
                }
            }
        }

    }


    private fun initWithDrawRecyclerView() {
        // Three columns, which matches the / 3 and % 3 in the spacing decoration below.
        with_draw_recycler_view.layoutManager = MineGridLayoutManager(requireActivity(), 3)

        // With change animations turned off, the full setData refreshes on each selection re-bind
        // without a cross-fade.
        with_draw_recycler_view.itemAnimator?.changeDuration = 0
        if (with_draw_recycler_view.itemAnimator is SimpleItemAnimator) {
            (with_draw_recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        with_draw_recycler_view.adapter = mAdapter
        with_draw_recycler_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val pos = parent.getChildAdapterPosition(view)
                // Gaps go only above rows after the first and left of columns after the first, so
                // the grid's outer edges get none. Example: position 4 is row 1, column 1, and
                // gets both.
                val rowPos = pos / 3
                val columnPos = pos % 3
                val gap =
                    ResUtil.getDimension(R.dimen.mine_with_draw_item_margin)
                if (rowPos > 0) {
                    outRect.top = gap
                }
                if (columnPos != 0) {
                    outRect.left = gap
                }
            }
        })

        mAdapter.setOnItemClickListener(object : WithDrawAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, bean: WithDrawBean) {
                Log.d(TAG, "onItemClick: position: $position, bean: $bean")
                onWithDrawItemClick(position, bean)
            }

            // Drops type-2 entries whose endTime, compared with System.currentTimeMillis(), has
            // passed, so endTime is in epoch milliseconds.
            override fun onItemComplete() {
                Log.d(TAG, "onItemComplete: ")
                val expiredIndexes = mutableListOf<Int>()
                mWithDrawData.forEach {
                    if (it.type == 2 && System.currentTimeMillis() >= it.endTime) {
                        // indexOf returns the first equal entry, so equal beans map to one index.
                        val index = mWithDrawData.indexOf(it)
                        expiredIndexes.add(index)
                    }
                }

                // The selected entry's index has to be taken before any removal. Once entries are
                // removed, the indices no longer match expiredIndexes.
                val selectIndex = mWithDrawData.indexOf(mSelectBean) // 先找首选项的下标
                // remove from the back so earlier removals don't shift the later indices
                expiredIndexes.sortedDescending().forEach {
                    if (it >= 0 && it < mWithDrawData.size) {
                        mWithDrawData.removeAt(it)
                    }
                }
                // If the selection itself expired, selection falls back to the new first entry.
                // indexOf(null) gives -1, which never matches.
                if (expiredIndexes.contains(selectIndex)) { // 判断首选项是否在要移除的下标中
                    mSelectBean = mWithDrawData[0]
                }


                mWithDrawData.forEach { it.isSelected = false }
                // Assumes mSelectBean is set and still in the list, so exactly one entry ends up
                // flagged as selected.
                mSelectBean!!.isSelected = true
                mAdapter.setData(mWithDrawData)
            }
        })

        // The adapter's display flags are set before the first setData so the initial bind already
        // uses them.
        mAdapter.setIsShowTagView(isShowBottomTip())
        mAdapter.setIsShowTomorrow(isShowTomorrowTip())
        mAdapter.setHasWithDraw(hasWithDraw())

        mAdapter.setData(mWithDrawData)

        // Set after setData; the item click, expiry and event handlers later replace it.
        mSelectBean = mWithDrawData[0]
    }

    /**
     * Runs after the withdraw ad closes without a skip. Types 1 and 4 go on to dealWithDraw with
     * the entry's amount, and type 2 is refused as insufficient balance. The next-day entry (type
     * 3) checks in order: at least 20 correct today, more than one login day, then 80 correct
     * today. For example, 65 today asks for 15 more.
     */
    private fun onWithDrawClick() {
        if (mSelectBean!!.type == 1 || mSelectBean!!.type == 4) {
            dealWithDraw(mSelectBean!!.money)
            return
        }else if(mSelectBean!!.type == 2){
            ToastUtil.showToast(activity,"余额不足")
            return
        }
        val todayCorrectCount = mViewModel.mUserBean.value?.todayCorrectCount ?: 0
        //连续登陆多少天
        val continueTime = mViewModel.mUserBean.value?.continueLoginTimes ?: 0
        if (todayCorrectCount < 20) {
            ToastUtil.showToast(activity, "答对20题解锁金额")
            return
        } else if ((continueTime <= 1)) {
            ToastUtil.showToast(activity, "连续登陆2天可提现")
            return
        } else if(todayCorrectCount < 80){
            ToastUtil.showToast(activity, "继续答对${80 - todayCorrectCount}首可提现")
            return
        }else{
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            // Once every check passes, only a dialog is shown. From 18:00 the next-day quota
            // message appears, and before that a busy message.
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            Log.d(TAG, "initView: hour: $hour")
            if(hour >= 18){
                DialogUtil.showTipDialog(
                    requireActivity(),
                    "非常抱歉，由于活动异常火爆，次日提现名额已全部发放完毕，您可以继续猜歌进行大额提现"
                )
            } else {
                DialogUtil.showTipDialog(
                    requireActivity(),
                    "系统繁忙稍后再试"
                )
            }

            return
        }
    }

    /**
     * Checks in order: balance, then the first-pay branch, then login days, approval status and
     * finally level. The first failing check shows a toast and stops. Example: 500 with 4 login
     * days fails at leftDay 10 - 4 = 6.
     */
    private fun dealWithDraw(canUseOutMoney: Double) {
        val currentMoney = mViewModel.mUserBean.value?.currentMoney ?: 0.0
        val continueTime = mViewModel.mUserBean.value?.continueLoginTimes ?: 0
        val todayCorrectCount = mViewModel.mUserBean.value?.todayCorrectCount ?: 0
        val level = mViewModel.mUserBean.value?.level?.toIntOrNull() ?: 0

        Log.d(
            TAG, "dealWithDraw: " +
                    "currentMoney: $currentMoney, continueLoginTimes: $continueTime, todayCorrectCount: $todayCorrectCount, level: $level"
        )

        if (currentMoney < canUseOutMoney) {
            ToastUtil.showToast(activity, "余额不足")
            return
        }

        // The first-pay branch applies only to amounts of 0.3 or less while first-pay is enabled.
        // It needs no prior withdrawal, 5 total correct answers and the configured number of login
        // days.
        if (canUseOutMoney <= 0.3 && AppConfig.isFirstPayOpen()) {
            if (hasWithDraw()) {
                ToastUtil.showToast(activity, "已提现！")
                return
            }

            val residue =
                5 - (mViewModel.mUserBean.value?.totalCorrectCount
                    ?: 0)
            if (residue > 0) {
                ToastUtil.showToast(activity, "继续答对${residue}题可提现")
                return
            }
            val day = AppConfig.getLimitPayDays()
            Log.d(TAG, "dealWithDraw: limitPayDays: $day")
            if (continueTime < day) {
                ToastUtil.showToast(activity, "连续登陆${day - continueTime}天可提现")
                return
            }
            HomeFragment.setRewardType("5")
            // firstPay answers asynchronously. On success the user info is reloaded, which updates
            // payStatus and therefore hasWithDraw.
            mViewModel.firstPay { result, msg ->
                if (result) {
                    ToastUtil.showToast(activity, "提现成功！")
                    mViewModel.getUserInfo()
                } else {
                    ToastUtil.showToast(activity, msg ?: "提现失败")
                }
            }

            return
        }

        //连续登陆多少天
        val leftDay: Int = if (canUseOutMoney <= 300) {
            5 - continueTime
        } else if (canUseOutMoney <= 500) {
            10 - continueTime
        } else {
            15 - continueTime
        }
        if (leftDay > 0) {
            ToastUtil.showToast(activity, "连续登陆${leftDay}天可提现")
            return
        }


        // Only status "2" (approved) gets past this block.
        val state = mViewModel.mUserBean.value?.approveStatus ?: "0"
        if(state == "0"){
            ToastUtil.showToast(activity, "未上传评论截图，请评论并上传")
            return
        }else if(state == "1"){
            ToastUtil.showToast(activity, "正在审核中")
            return
        }else if(state == "3"){
            ToastUtil.showToast(activity, "审核未通过")
            return
        }


        // The level comes from a string, so a missing or non-numeric value counts as 0 and the
        // toast asks for 30 levels.
        if(level < 30){
            ToastUtil.showToast(activity, "等级不足，还差${30 - level}级即可提现")
        }
    }



    /**
     * Adds up to two type-2 entries from the user bean, each only once. An entry counts as already
     * present when a type-2 item with the same amount exists and its show flag is "1". A new one
     * is added only when its show flag is "1" and both its amount and its time are above 0.
     */
    private fun onUserChangeForDailyWithDraw(data : UserBean){
        var hasAdd1 = false
        var hasAdd2 = false
        mWithDrawData.forEach {
            if(it.type == 2 && it.money == data.oneHundredOutMoney && data.showOneHundred == "1"){
                hasAdd1 = true
            }
            if(it.type == 2 && it.money == data.twoHundredOutMoney && data.showTwoHundred == "1"){
                hasAdd2 = true
            }
        }
        val needAdd1 =
            !hasAdd1 && data.showOneHundred == "1" && (data.oneHundredOutMoney ?: 0.0) > 0 && (data.oneHundredTime ?: 0) > 0

        if (needAdd1) {
            mWithDrawData.add(
                WithDrawBean(false,data.oneHundredOutMoney ?: 0.0,2)
                    .apply
                    {
                        // The server time becomes the entry's endTime, which onItemComplete
                        // compares with the current epoch milliseconds.
                        endTime = data.oneHundredTime ?: 0
                    }
            )
        }
        val needAdd2 =
            !hasAdd2 && data.showTwoHundred == "1" && (data.twoHundredOutMoney ?: 0.0) > 0 && (data.twoHundredTime ?: 0) > 0
        if (needAdd2) {
            mWithDrawData.add(
                WithDrawBean(
                    false,
                    data.twoHundredOutMoney ?: 0.0,
                    2
                ).apply
                {
                    endTime = data.twoHundredTime ?: 0
                }
            )
        }
        Log.d(
            TAG,
            "onUserChangeForDailyWithDraw: hasAdd1: $hasAdd1, hasAdd2: $hasAdd2, needAdd1: $needAdd1. needAdd2: $needAdd2"
        )
        if (needAdd1 || needAdd2) {
            // sortedWith returns a new list. Clearing and refilling keeps mWithDrawData as the
            // same list instance the other methods use. mSelectBean stays the same object, and
            // each bean's isSelected flag moves with it.
            val l = mWithDrawData.sortedWith(MoneyTypeComparator.comparator)
            mWithDrawData.clear()
            mWithDrawData.addAll(l)
            mAdapter.setData(mWithDrawData)
        } else {
            // With no new entries, a plain rebind is enough to refresh the flags and the amounts
            // shown.
            mAdapter.notifyDataSetChanged()
        }
    }





    /**
     * Assumes the adapter's position matches the index in mWithDrawData, which holds as long as
     * setData is always given this list.
     */
    private fun onWithDrawItemClick(position: Int, bean: WithDrawBean) {
        mSelectBean = bean
        mWithDrawData.forEach { it.isSelected = false }
        mWithDrawData[position].isSelected = true
        mAdapter.setIsShowTagView(isShowBottomTip())
        mAdapter.setIsShowTomorrow(isShowTomorrowTip())
        mAdapter.setHasWithDraw(hasWithDraw())
        mAdapter.setData(mWithDrawData)

        refreshMoneyView()
    }

    /**
     * Shows or hides the three tip views together, based on isShowBottomTip.
     */
    private fun showBottomTip() {
        if (isShowBottomTip()) {
            ViewVisibility.of(tv_bottom_tips).build().visible()
            ViewVisibility.of(layout_bottom_tip).build().visible()
            ViewVisibility.of(tv1).build().visible()
        } else {
            ViewVisibility.of(tv_bottom_tips).build().gone()
            ViewVisibility.of(tv1).build().gone()
            ViewVisibility.of(layout_bottom_tip).build().gone()
        }
    }

    /**
     * On success it opens the prize dialog. Its callback shows a toast, reloads the user info and
     * returns whether the result's type is "0". On failure the status area replaces the content.
     */
    private fun showLuckDialog() {
        mViewModel.openLuckDraw(
            {

                DialogUtil.showLuckDrawDialog(activity!!,it) {
                    ToastUtil.showToast(activity, "恭喜中奖")
                    mViewModel.getUserInfo()
                    it.type == "0"
                }

            },
            {
                showError()
            }
        )
    }


    /**
     * payStatus "1" marks the first-pay withdrawal as done. It blocks a second first-pay
     * withdrawal and is passed to the adapter.
     */
    private fun hasWithDraw(): Boolean {
        return mViewModel.mUserBean.value?.payStatus == "1"
    }

    /**
     * When the fragment becomes visible again, the listeners and the adapter's flags are rebuilt
     * from the current user data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d(TAG, "onHiddenChanged: $hidden")
        if (!hidden) {
            preload()
            mAdapter.setIsShowTagView(isShowBottomTip())
            mAdapter.setIsShowTomorrow(isShowTomorrowTip())
            mAdapter.setHasWithDraw(hasWithDraw())

            mAdapter.setData(mWithDrawData)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginOutEvent(event : LoginOutEvent) {
        Log.d(TAG, "onLoginOutEvent: ")
    }

    /**
     * Selects the type-2 entry whose amount exactly equals event.money; if several match, the last
     * one wins. With no match the selection is kept, but the tips are still refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMineDailyWithDrawEvent(event: MineDailyWithDrawEvent) {
        var selectIndex = -1
        Log.d(TAG, "onMineDailyWithDrawEvent: ${event.money}")
        mWithDrawData.forEach {
            if(event.money == it.money && it.type == 2){
                selectIndex = mWithDrawData.indexOf(it)
            }

        }
        if (selectIndex >= 0 && selectIndex < mWithDrawData.size) {
            mSelectBean = mWithDrawData[selectIndex]
            mWithDrawData.forEach { it.isSelected = false }
            mWithDrawData[selectIndex].isSelected = true
            mAdapter.setData(mWithDrawData)
        }
        refreshMoneyView()
    }


    override fun onResume() {
        super.onResume()
        preload()
    }

    /**
     * Acts only when the last ad was tagged "5" by this fragment's withdraw button. A skipped ad
     * with mHasJump set ends in a failure toast; any other close runs the withdrawal checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRewardCloseEvent(event: RewardCloseEvent) {
        Log.d(TAG, "onRewardCloseEvent: type: ${HomeFragment.getRewardType()}")
        if (HomeFragment.getRewardType() == "5") {
            if (event.isSkip && BaseAdActivity.mHasJump) {
                ToastUtil.showToast(activity, "由于您跳过了视频，提现失败")
            } else {
                onWithDrawClick()
            }
            return
        }
    }

}

/**
 * Sorts by amount, lowest first. Equal amounts are ordered by higher type first, so a 300 type-2
 * entry comes before the 300 type-1 tier.
 */
private class MoneyTypeComparator : Comparator<WithDrawBean> {

    companion object {
        val comparator = MoneyTypeComparator()
    }

    override fun compare(bean: WithDrawBean, bean1: WithDrawBean): Int {
        return if (bean.money == bean1.money) {
            bean1.type.compareTo(bean.type)
        } else {
            bean.money.compareTo(bean1.money)
        }
    }

}
