/*
 * The two limits are whole Ints while followAmount is a Double, and all three default to zero.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Limits of the follow amount and the current amount.
 */
@Keep
class MaxAndMinLimit {
    val minAmountLimit: Int = 0
    val maxAmountLimit: Int = 0
    val followAmount: Double = 0.0
}
