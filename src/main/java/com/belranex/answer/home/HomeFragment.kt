/*
 * Keeps the reward type process-wide in a companion object; HomeFragment declares nothing else.
 */
package com.belranex.answer.home

class HomeFragment {

    companion object {
        /** Which flow the next reward video's close belongs to ("5": withdraw). */
        private var rewardType = ""

        fun setRewardType(type: String) {
            rewardType = type
        }

        fun getRewardType() = rewardType
    }
}
