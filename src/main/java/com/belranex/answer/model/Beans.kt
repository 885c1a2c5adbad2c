/*
 * Gson models for the backend's results. Every constructor parameter has a default, so each data
 * class gets a no-arg constructor and missing JSON fields keep these defaults. Yes/no flags are
 * the strings "0" and "1", compared as strings.
 */
package com.belranex.answer.model

/**
 * The signed-in user. Approval states: "0" not uploaded, "1" under review, "2" passed, "3" rejected.
 * The daily withdrawal amounts ("one hundred", "two hundred") end at epoch milliseconds.
 */
data class UserBean(
    var uuid: String? = null,
    var nikeName: String? = null,
    var iconPath: String? = null,
    var level: String? = "1",
    var currentMoney: Double? = 0.0,
    var canOutMoney: Double? = 0.0,
    var continueLoginTimes: Int? = 1,
    var todayCorrectCount: Int? = 0,
    var totalCorrectCount: Int? = 0,
    var questionLevel: Int? = 10,
    var payStatus: String? = "0",
    var approveStatus: String? = "0",
    var showLuckDraw: String? = "0",
    var luckDrawRestTime: Long? = 0,
    var showCanOutMoney: String? = "0",
    var canOutMoneyRestTime: Long = 0,
    var showUserTomorrowPick: String? = "0",
    var showOneHundred: String? = "0",
    var oneHundredOutMoney: Double? = 0.0,
    var oneHundredTime: Long? = 0,
    var showTwoHundred: String? = "0",
    var twoHundredOutMoney: Double? = 0.0,
    var twoHundredTime: Long? = 0
)

/**
 * correctCount of questionLevel right answers open the next withdrawal.
 */
data class QuestionBean(
    var questionId: String? = null,
    var selections: List<String>? = null,
    var questionLevel: String? = null,
    var correctCount: String? = null
)

/**
 * In the tests, correct is "1" for a right answer and "0" otherwise.
 */
data class SelectionBean(var correct: String? = null, var money: Double? = 0.0)

/**
 * AppConfig treats firstPay and tomorrowPick as on only when they equal "1"; a null limitPayDays
 * reads as 0.
 */
data class SwitchBean(var firstPay: String? = "0", var tomorrowPick: String? = "0", var limitPayDays: Int? = 0)

/**
 * A null userId means sign-in stored nothing.
 */
data class WxLoginBean(var userId: String? = null)

data class LuckDrawBean(var type: String? = "0", var money: Double? = 0.0)

data class TodayDrawBean(var money: Double? = 0.0)

data class OpenRedBean(var money: Double? = 0.0)

/**
 * In the tests a new user has ten numbers, and an opened envelope leaves the list.
 */
data class TenRedBean(var redEnveNos: List<String>? = null)

/**
 * Task numbers that completedTask removes, as the tests show.
 */
data class UnFinishedBean(var taskNos: List<String>? = null)

data class BulletScreenBean(var content: String? = null)

/**
 * A withdrawal choice. Types: 1 amount, 2 daily amount until endTime (epoch ms), 3 next-day,
 * 4 first pay.
 */
class WithDrawBean(var isSelected: Boolean, var money: Double, var type: Int) {
    // Used only for type 2. It is set after construction, since it is not a constructor parameter.
    var endTime: Long = 0
}
