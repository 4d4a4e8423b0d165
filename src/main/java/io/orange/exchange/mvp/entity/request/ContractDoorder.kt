package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

/**
 * An order to open a contract position: side RISE or FALL, cfdPriceType MARKET or LIMIT (limitPrice
 * then the price), the amount in the coin, the leverage, and optional stop profit / stop loss prices.
 */
@Keep
class ContractDoorder(var symbol: String, var cfdApplyType: String, var cfdPriceType: String, var amount: String,
                      var leveraged: String, var limitPrice: String?, var stopProfit: String?, var stopLose: String?)
