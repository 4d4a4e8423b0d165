package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Body naming an OTC order.
 */
@Keep
class OtcNoVo(
    val orderNo: String? = ""
)
