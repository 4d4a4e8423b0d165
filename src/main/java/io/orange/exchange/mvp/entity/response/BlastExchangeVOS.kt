/*
 * blastTotalRate is a Double, unlike the string fields; all default to empty or 0.0.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Liquidations on one exchange.
 */
@Keep
class BlastExchangeVOS {
    val exchangeName: String = ""
    val iconUrl: String = ""
    val blastTotalUsd: String = ""
    val blastTotalRate: Double = 0.0
}
