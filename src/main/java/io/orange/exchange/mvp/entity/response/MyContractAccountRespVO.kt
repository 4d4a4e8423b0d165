/*
 * Holds the account's principal and profit as Doubles, both zero until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * The user's copy-trading contract account.
 */
@Keep
class MyContractAccountRespVO {
    val principal: Double = 0.0
    val pnl: Double = 0.0
}
