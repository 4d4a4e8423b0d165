package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Body of listing OTC adverts to trade with.
 */
@Keep
class UserqryGoodsVo(
    val type: String = "",
    val pageSize: String = "",
    val pageNum: String = "",
    val symbol: String? = null,
    val paymentType: String = "",
    val legalCurrency: String? = null
)
