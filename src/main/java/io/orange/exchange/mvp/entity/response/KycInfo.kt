/*
 * Holds what a verification level allows, as Int flags, and its limits, as strings that must be
 * parsed before any comparison.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * What an identity-verification level allows (1 allowed) and its limits.
 */
@Keep
class KycInfo {
    val kycSettingType: String = ""
    /**
     * An unset flag reads as the default 0, so it counts as not allowed until it is set.
     */
    val withdraw: Int = 0
    val contract: Int = 0
    val otc: Int = 0
    val withdrawSingleLimit: String = ""
    val withdrawDayLimit: String = ""
    val otcSingleLimit: String = ""
    val otcDayLimit: String = ""
}
