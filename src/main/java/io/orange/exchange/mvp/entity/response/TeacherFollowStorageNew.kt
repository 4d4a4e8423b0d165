/*
 * Holds one closed position. Leverage is text and prices and profit are Doubles, while orderNo,
 * closePriceStr and both times may be null.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A closed position of a teacher.
 */
@Keep
class TeacherFollowStorageNew {
    val orderNo: String? = null
    val contractName: String = ""
    /**
     * positionType is an Int code that defaults to zero, and no meaning is assigned to it here.
     */
    val positionType: Int = 0
    val leverage: String = ""
    val costPrice: Double = 0.0
    val closePriceStr: String? = null
    val pnl: Double = 0.0
    val pnlRatio: Double = 0.0
    val createTime: String? = null
    val updateTime: String? = null
}
