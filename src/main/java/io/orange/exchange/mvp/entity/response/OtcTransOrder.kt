/*
 * Holds one OTC advert, with its price, its quantities and its limits all kept as strings that
 * must be parsed before any arithmetic.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * An OTC advert to trade with (type "1" buy).
 */
@Keep
class OtcTransOrder {
    val goodsNo: String? = null
    val customerId: String? = null
    val nickName: String = ""
    /**
     * type is compared as text, so the buy case is "1", not the number 1.
     */
    val type: String = ""
    val symbol: String = ""
    val legalCurrency: String = ""
    val price: String = ""
    val quantity: String = ""
    val completeQuantity: String = ""
    val frozenQuantity: String = ""
    val syAmount: String = ""
    val minAmount: String = ""
    val paymentType: String = ""
    val comment: String = ""
    /**
     * This is the only numeric field of the class, and it defaults to zero.
     */
    val orderCount30: Int = 0
}
