/*
 * Symbol and precise default to empty and 0 when they are missing.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A coin of the benchmark list with its display precision.
 */
@Keep
class BenchCurrencyInfoRes {
    val symbol: String = ""
    val precise: Int = 0
}
