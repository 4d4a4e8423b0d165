/*
 * Two string totals and the daily list, which defaults to empty when missing.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Liquidations of the last thirty days.
 */
@Keep
class BumpAllInfoThirty {
    val totalAmountUsd: String = ""
    val totalRate: String = ""
    val blastHistoryVOS: List<BlastHistoryVOS> = emptyList()
}
