/*
 * A contract type and its rate, both strings that default to empty.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Liquidations of one contract type of a coin.
 */
@Keep
class BlastOneDetailVOS {
    val contractType: String = ""
    val contractRate: String = ""
}
