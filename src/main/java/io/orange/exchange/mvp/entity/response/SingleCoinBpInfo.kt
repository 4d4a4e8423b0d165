/*
 * The USD totals are strings and the CNY totals are Floats, and the per-contract details list
 * starts empty.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Liquidations of one coin, per contract type.
 */
@Keep
class SingleCoinBpInfo {
    val blastUsd1hTotal: String = ""
    val blastUsd24hTotal: String = ""
    val blastCny1hTotal: Float = 0f
    val blastCny24hTotal: Float = 0f
    val blastOneDetailVOS: List<BlastOneDetailVOS> = emptyList()
}
