/*
 * Holds the payee's details. bankName and bankAddress may be null, and every other field defaults
 * to an empty string.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Where to pay for an OTC order.
 */
@Keep
class OtcPayInfo {
    val name: String = ""
    val realName: String = ""
    val account: String = ""
    val bankName: String? = null
    val bankAddress: String? = null
    val qrcode: String = ""
    val fileName: String = ""
}
