/*
 * Holds merchant quotes. Prices and limits are nullable Doubles, amount is text, and both trade
 * flags default to false until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * C2C merchant prices, limits and whether buying and selling are open.
 */
@Keep
class Merchant {
    val buyPrice: Double? = null
    val sellPrice: Double? = null
    val min: Double? = null
    val max: Double? = null
    val amount: String = ""
    val buyCanTrade: Boolean = false
    val sellCanTrade: Boolean = false
}
