package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

/**
 * Closes a position: the order number and the amount to close (all of it when null).
 */
@Keep
class UnwindVo(var symbol: String, var orderNo: String, var amount: String? = null)
