package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Body of listing OTC account logs.
 */
@Keep
class OtcBillVo(
    val type: String = "",
    val pageNum: String = "",
    val pageSize: String = ""
)
