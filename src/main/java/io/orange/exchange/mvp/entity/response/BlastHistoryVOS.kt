/*
 * Date text with buy and sell amounts, all strings that default to empty.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Liquidations of one day, buy and sell side.
 */
@Keep
class BlastHistoryVOS {
    val dateStr: String = ""
    val blastBuyAmount: String = ""
    val blastSellAmount: String = ""
}
