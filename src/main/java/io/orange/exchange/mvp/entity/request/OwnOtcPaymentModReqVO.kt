/*
 * Names a payment type by id, with a Boolean enable flag.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class OwnOtcPaymentModReqVO(
    var id: String,
    var enable: Boolean,
    var paymentType: String
)
