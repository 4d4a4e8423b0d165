/*
 * Holds one account log row as three plain strings for time, log type and amount, each empty until
 * set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * One account log entry (contract, follow or OTC account).
 */
@Keep
class FollowBill {
    val createTime: String = ""
    val logType: String = ""
    val operateAmount: String = ""
}
