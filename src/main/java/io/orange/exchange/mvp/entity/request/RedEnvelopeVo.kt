/*
 * Count, cover, coin, notes, amount and luck type; googleCode alone may be null.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class RedEnvelopeVo(
    var count: String,
    var coverId: String,
    var coinName: String,
    var notes: String,
    var amount: String,
    var luckType: String,
    var googleCode: String?
)
