/*
 * total is a Double and payState an Int, unlike the string states elsewhere.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Where to pay for a C2C order and its payment state.
 */
@Keep
class C2CPayInfo {
    val bankUserName: String = ""
    val bankName: String = ""
    val bankCardNo: String = ""
    val total: Double = 0.0
    val payState: Int = 0
}
