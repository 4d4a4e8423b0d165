/*
 * Totals come as strings in both USD and CNY; only the person count is an integer.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Liquidation overview: 1h and 24h totals, the largest liquidation, per coin and per exchange.
 */
@Keep
class BumpAllInfo {
    val usd1hBlastTotal: String = ""
    val usd24hBlastTotal: String = ""
    val cny1hBlastTotal: String = ""
    val cny24hBlastTotal: String = ""
    val blast24hTotalPersonNum: Int = 0
    val blastMaxExchange: String = ""
    val blastMaxCount: String = ""
    /**
     * Lists default to empty when the key is absent, unlike the nullable fields elsewhere.
     */
    val blastCoinVos: List<BlastCoinVo> = emptyList()
    val blastExchangeVOS: List<BlastExchangeVOS> = emptyList()
}
