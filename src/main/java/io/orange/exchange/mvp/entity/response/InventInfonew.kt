/*
 * Holds the invitation summary. Every text field is nullable and starts null, while inviteNumber
 * is an Int that defaults to zero.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * The user's invitation: code, link, invitees, rebate rate and totals.
 */
@Keep
class InventInfonew {
    val inviteCode: String? = null
    val inviteLink: String? = null
    val inviteNumber: Int = 0
    val rebateRate: String? = null
    val totalRebate: String? = null
    val amount: String? = null
}
