package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class UnwindVo(var symbol: String, var orderNo: String)
