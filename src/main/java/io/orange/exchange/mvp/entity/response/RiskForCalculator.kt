/*
 * The three risk rates are nullable Doubles, while tradeMinLimit is a plain Double that defaults
 * to zero.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Risk rates and the smallest trade of a contract coin.
 */
@Keep
class RiskForCalculator {
    val cfdUnwindRisk: Double? = null
    val cfdFixedUnwindRisk: Double? = null
    val cfdWarnRisk: Double? = null
    val tradeMinLimit: Double = 0.0
}
