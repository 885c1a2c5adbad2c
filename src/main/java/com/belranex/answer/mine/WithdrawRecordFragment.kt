/*
 * A screen opened through ContainerActivity that reads pay_status from its arguments and shows a
 * fixed record line or an empty-record text.
 */
package com.belranex.answer.mine

import com.belranex.answer.middle.base.BaseFragment
import com.svkj.dddtjsb.R
import kotlinx.android.synthetic.main.fragment_withdraw_record.*

/**
 * The withdrawal record: the first 0.3 withdrawal once pay_status is "1".
 */
class WithdrawRecordFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_withdraw_record

    override fun initView() {
        tv_record.text = if (arguments?.getString("pay_status") == "1") "新手专享提现 0.3元 已到账" else "暂无提现记录"
    }
}
