package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A copy-trading position of the user.
 */
@Keep
class PositionDetailRespVO(
    val contractName: String? = null,
    val positionNumber: Double = 0.0,
    val margin: Double = 0.0,
    val closePrice: Double = 0.0,
    val costPrice: Double? = null,
    val closePriceStr: String? = null,
    val pnl: Double = 0.0,
    val pnlRatio: Double = 0.0,
    val positionType: Int = 0,
    val leverage: Int = 0,
    val createTime: String? = null,
    val fee: String = "",
    val interest: String = "",
    val costPriceStr: String? = null,
    val positionId: String = "",
    val isClosePosition: Int = 0,
    val orderNo: String? = null,
    val closeFee: Double = 0.0,
    val updateTime: String? = null,
    val teacherRebate: String? = null,
    val teacherName: String? = null,
    val currencyPrice: String = "",
    val prePrice: String? = null,
    val bumpriskrates: Double? = null
)
