/*
 * EventBus event types; RewardCloseEvent is posted when a reward video closes.
 */
package lib.common.core.event

class LoginOutEvent

class MineDailyWithDrawEvent(val money: Double)

class RewardCloseEvent(val isSkip: Boolean)
