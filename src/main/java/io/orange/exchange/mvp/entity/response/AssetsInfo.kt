/*
 * Every amount is a nullable string, so absent values stay null and any account block may be
 * missing.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * The user's assets: total (in USDT) with its CNY price, and each account's amounts.
 */
@Keep
class AssetsInfo {
    val totalAsserts: String? = null
    val cnyPrice: String? = null
    /**
     * Four accounts share SubAccountInfoVO; any of them is null when the answer leaves it out.
     */
    val subAccountInfoVO: SubAccountInfoVO? = null
    val cfdSubAccountInfoVO: SubAccountInfoVO? = null
    val cfdFixedSubAccountInfoVO: SubAccountInfoVO? = null
    val otcSubAccountInfoVO: SubAccountInfoVO? = null

    /**
     * Amounts of one account.
     */
    @Keep
    class SubAccountInfoVO {
        val totalAmount: String? = null
        val availableAmount: String? = null
        val frozenAmount: String? = null
    }
}
