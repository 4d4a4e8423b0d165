/*
 * Holds one open position. Leverage is text, while prices, size, margin and profit are Doubles
 * that default to zero.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * An open position of a teacher.
 */
@Keep
class UserFollowStorageNew {
    val orderNo: String = ""
    val contractName: String = ""
    /**
     * positionType is an Int code whose default is zero.
     */
    val positionType: Int = 0
    val leverage: String = ""
    val costPrice: Double = 0.0
    val positionNumber: Double = 0.0
    val margin: Double = 0.0
    val pnl: Double = 0.0
    val pnlRatio: Double = 0.0
    val createTime: String = ""
}
