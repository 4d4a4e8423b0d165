/*
 * The ratios and the rebate rate are Doubles and the counts are Ints, but inviteRate is a string.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Statistics of a teacher.
 */
@Keep
class TeacherInfoNew {
    val winRatio: Double = 0.0
    val pnlRatio: Double = 0.0
    val followCount: Int = 0
    val tradeCount: Int = 0
    val rebateRate: Double = 0.0
    val inviteRate: String = ""
}
