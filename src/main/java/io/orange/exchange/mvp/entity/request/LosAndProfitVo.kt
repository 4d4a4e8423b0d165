package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

/**
 * New stop profit and stop loss prices of a position (empty or 0 for none).
 */
@Keep
class LosAndProfitVo(var orderNo: String, var stopProfit: String, var stopLose: String)
