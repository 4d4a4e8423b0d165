/*
 * One class serves positions, pending orders and records alike, so many fields only apply to some
 * kinds of row and are nullable.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A contract position, pending order or record of the user; type tells which.
 */
@Keep
class UserStorage {
    /**
     * type and accountType are vars, so callers can set which kind of row this is after it is
     * built. Both default to zero.
     */
    var type: Int = 0
    var accountType: Int = 0
    val orderNo: String = ""
    val symbol: String = ""
    val cfdCurrency: String = ""
    val cfdApplyType: String? = null
    val leveraged: Int = 0
    val amount: Double = 0.0
    val positionPrice: String = ""
    val limitPrice: Double = 0.0
    val unwindPrice: String? = null
    val prePrice: String? = null
    val hangqingprice: String? = null
    val depositAmount: String? = null
    val profitAndLoss: String? = null
    val stopProfit: String? = null
    val stopLose: String? = null
    val risk: String? = null
    val bumpriskrates: Double? = null
    val bzjfee: String? = null
    val fee: String? = null
    val interest: String? = null
    val remark: String? = null
    /**
     * This status is mutable and starts as an empty string, unlike the read-only fields around it.
     */
    var cfdLimitPriceOrderStatus: String = ""
    val createTime: String? = null
    val orderTime: String? = null
}
