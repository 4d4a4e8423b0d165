/*
 * Holds a follower's name, avatar and profit. The profit and the cost are nullable strings.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A follower of a teacher and the follower's profit.
 */
@Keep
class TeacherFollower {
    val accountNickName: String = ""
    val accountAvatar: String = ""
    val followProfit: String? = null
    val followCostMoney: String? = null
}
