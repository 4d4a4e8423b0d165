/*
 * Holds one reward row: the customer id, the amount and the time, all kept as text.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A reward earned from a recommended user.
 */
@Keep
class IventRewardInfo {
    val customerId: String = ""
    val rewardAmount: String = ""
    val createTime: String = ""
}
