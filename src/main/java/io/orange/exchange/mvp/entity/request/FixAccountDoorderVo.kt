package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

/**
 * An order to open a fixed-contract position, with the fields of ContractDoorder.
 */
@Keep
class FixAccountDoorderVo(var symbol: String, var cfdApplyType: String, var cfdPriceType: String, var amount: String,
                          var leveraged: String, var limitPrice: String?, var stopProfit: String?, var stopLose: String?)
