package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Body of placing an OTC order.
 */
@Keep
class OtccreateOrderVo(
    val goodsNo: String = "",
    val transType: String = "",
    val tradeWay: String = "",
    val price: String = "",
    val amount: String = "",
    val totalMoney: String = "",
    val goodsType: String = "",
    val transPwd: String = "",
    val faceNo: String = "",
    val symbol: String = "",
    val platform: String = "",
    val remark: String = ""
)
