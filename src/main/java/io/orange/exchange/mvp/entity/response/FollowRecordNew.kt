/*
 * Holds one followed teacher row. The id and day count are Ints and the money figures are Doubles,
 * and each starts at zero until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A teacher the user follows, with the amount and profit of following.
 */
@Keep
class FollowRecordNew {
    val teacherId: Int = 0
    val nickName: String = ""
    /**
     * icon is the only nullable field, so a teacher row may carry no picture.
     */
    val icon: String? = null
    val resume: String = ""
    val followAmount: Double = 0.0
    val followPnl: Double = 0.0
    val pnl: Double = 0.0
    val followDays: Int = 0
}
