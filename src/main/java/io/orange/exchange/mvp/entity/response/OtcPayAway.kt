/*
 * Holds one payment method. paymentType is a text code, and enable defaults to false until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A payment method of the user ("01" bank card, "02" Alipay, "03" WeChat).
 */
@Keep
class OtcPayAway {
    val id: String = ""
    val paymentType: String = ""
    val account: String = ""
    val bankName: String = ""
    val enable: Boolean = false
}
