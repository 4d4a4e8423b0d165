package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Body of listing the user's OTC orders.
 */
@Keep
class OrderListVo(
    val pageNum: String = "",
    val pageSize: String = "",
    val tradeType: String? = null
)
