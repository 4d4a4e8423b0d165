/*
 * Holds one OTC order with its price, its parties, its payment and its appeal. Codes and times are
 * strings, while money figures are Doubles that default to zero.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * An OTC order (orderType "2" buy) with its state, payment and appeal.
 */
@Keep
class OtcOrderDetail {
    val orderNo: String = ""
    /**
     * orderType and status are strings, so they must be compared as text, for example against "2"
     * and not against 2.
     */
    val orderType: String = ""
    val status: String = ""
    val symbol: String? = null
    val legalCurrency: String? = null
    val price: Double = 0.0
    val quantity: Double = 0.0
    val amount: Double = 0.0
    val createTime: String = ""
    /**
     * createTime, createdAt, timeOut and expiresAt are separate fields, and none of them is
     * derived from another here.
     */
    val createdAt: String = ""
    val timeOut: String? = null
    val expiresAt: String? = null
    val payType: String? = null
    val providerName: String = ""
    val providerWallet: String? = null
    val underwriterName: String = ""
    val auditStatus: String = ""
    val appealSource: String = ""
    val reason: String = ""
    /**
     * fileUrls may be null rather than just empty, so check it before iterating.
     */
    val fileUrls: List<String>? = null
    val cashDeposit: Double = 0.0
    val cancelCount: Int = 0
    val payCancelCount: String? = null
    val isSelf: Boolean = false
}
