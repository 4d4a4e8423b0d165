/*
 * Holds one rebate row: the invitee, the amount and the time, all plain strings.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A rebate from an invited user.
 */
@Keep
class RebateRecord {
    val inviteeAccount: String = ""
    val amount: String = ""
    val time: String = ""
}
