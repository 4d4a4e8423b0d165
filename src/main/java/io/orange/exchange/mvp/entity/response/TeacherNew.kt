/*
 * Every constructor parameter has a default, which also gives the class a no-argument form.
 * followStatus and position are the only mutable fields.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A teacher of copy trading with their statistics; position is the row in the shown list.
 */
@Keep
class TeacherNew(
    val followCount: Int = 0,
    var followStatus: Boolean = false,
    val icon: String? = null,
    val maxRetreatRate: Double = 0.0,
    val nickName: String? = null,
    val pnl: Double = 0.0,
    val pnlRatio: Double = 0.0,
    val resume: String = "",
    val teacherId: String = "",
    val tradeCount: Int = 0,
    val tradeDuration: Int = 0,
    val winRatio: Double = 0.0,
    val rank: Int = 0
) {
    /**
     * position is declared outside the constructor, so it is not a constructor parameter and
     * starts at zero. It has to be set for each row.
     */
    var position: Int = 0
}
