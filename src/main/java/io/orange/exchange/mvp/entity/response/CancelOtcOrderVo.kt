package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Body of cancelling an OTC order.
 */
@Keep
class CancelOtcOrderVo(
    val orderNo: String = "",
    val source: String = ""
)
