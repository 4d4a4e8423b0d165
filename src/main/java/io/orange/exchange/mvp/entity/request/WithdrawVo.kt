package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

/**
 * Body of a withdrawal (WithdrawActivity): the coin and chain, the address, the amount, the trade
 * password, the Google code and the order number of the face check that passed.
 */
@Keep
class WithdrawVo(
    var symbol: String,
    var series: String,
    var chainName: String,
    var address: String,
    var memo: String,
    var amount: String,
    var tradePwd: String,
    var googleCode: String,
    var orderNo: String
)
