/*
 * One entry per symbol and chain pair; allowRecharge defaults to false and rechargeLimit to 0.0
 * when absent.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Deposit settings of a coin on one chain.
 */
@Keep
class CoinInfo {
    val symbol: String = ""
    val series: String = ""
    val chainName: String = ""
    val confirm: Int = 0
    val allowRecharge: Boolean = false
    val rechargeLimit: Double = 0.0
}
