/*
 * A base activity that routes every reward-video close through a shared flag and an EventBus
 * event.
 */
package com.belranex.answer.middle.base

import androidx.fragment.app.FragmentActivity
import lib.common.core.event.RewardCloseEvent
import org.greenrobot.eventbus.EventBus
import stub.ad.RewardVideoAd

/**
 * An activity that can show reward videos; each close is posted as a RewardCloseEvent.
 */
open class BaseAdActivity : FragmentActivity() {

    companion object {
        /** Whether the last reward video let the user skip it. */
        var mHasJump = false
    }

    fun showReward(type: Int, scene: String) {
        // The callback receives whether the video was skipped.
        RewardVideoAd.show(this, type, scene) { isSkip ->
            mHasJump = isSkip
            // mHasJump is set before posting, so subscribers can read either the event's isSkip or
            // the flag and see the same value.
            EventBus.getDefault().post(RewardCloseEvent(isSkip))
        }
    }
}
