/*
 * All eight fields are strings, payState and tradeType included, so they are compared as text, for
 * example tradeType "1".
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A C2C order of the user (tradeType "1" buy).
 */
@Keep
class C2COrderHistory {
    val tradeNo: String = ""
    val tradeType: String = ""
    val symbol: String = ""
    val price: String = ""
    val amounts: String = ""
    val total: String = ""
    val payState: String = ""
    val addTime: String = ""
}
