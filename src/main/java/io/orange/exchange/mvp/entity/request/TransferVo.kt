/*
 * Amount, coinName, type and accountType, all non-null, settable strings.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class TransferVo(
    var amount: String,
    var coinName: String,
    var type: String,
    var accountType: String
)
