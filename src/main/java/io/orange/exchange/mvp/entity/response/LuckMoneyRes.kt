/*
 * Gathers what sending a red packet needs. availableAmount is nullable, while the coin list and
 * the cover list both start empty.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * What is needed to send a red packet: balance, coin limits and covers.
 */
@Keep
class LuckMoneyRes {
    val availableAmount: String? = null
    val currencyList: List<Currency> = emptyList()
    val coverList: List<CoverInfo> = emptyList()

    /**
     * Limits of one coin for red packets.
     */
    @Keep
    class Currency {
        // These limits are strings, so callers must parse them before comparing them with amounts.
        val singleMinAmount: String = ""
        val singleMaxNum: String = ""
    }
}
