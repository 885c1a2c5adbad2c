/*
 * A screen opened through ContainerActivity that shows the user's ID, nickname and avatar from its
 * arguments.
 */
package com.belranex.answer.mine

import android.app.Activity
import com.belranex.answer.middle.base.BaseFragment
import com.belranex.answer.middle.base.ContainerActivity
import com.bumptech.glide.Glide
import com.svkj.dddtjsb.R
import kotlinx.android.synthetic.main.fragment_setting.*

/**
 * The settings screen: the user's ID, nickname and avatar.
 */
class SettingFragment : BaseFragment() {

    companion object {
        /**
         * These extra keys must match those read in initView. ContainerActivity passes the extras
         * on unchanged as arguments.
         */
        fun startActivity(activity: Activity, uuid: String, nickName: String, iconPath: String, isGuest: Boolean) {
            activity.startActivity(
                ContainerActivity.intent(activity, SettingFragment::class.java)
                    .putExtra("uuid", uuid)
                    .putExtra("nick_name", nickName)
                    .putExtra("icon_path", iconPath)
                    .putExtra("is_guest", isGuest)
            )
        }
    }

    override fun getLayoutId() = R.layout.fragment_setting

    // Runs once the synthetic views from fragment_setting exist.
    override fun initView() {
        val args = requireArguments()
        tv_setting_id.text = "ID: ${args.getString("uuid")}"
        tv_setting_name.text = args.getString("nick_name")
        // Guests always get the launcher icon. For others the avatar path is loaded, and a failed
        // or null load falls back to the same icon.
        Glide.with(this)
            .load(if (args.getBoolean("is_guest")) R.mipmap.icon_launcher else args.getString("icon_path"))
            .error(R.mipmap.icon_launcher)
            .into(iv_setting_icon)
    }
}
