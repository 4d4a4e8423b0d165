/*
 * currencyId alone is mutable, while symbol and nameEn are read-only text.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A coin traded in OTC.
 */
@Keep
class OTCCurrency {
    var currencyId: Int = 0
    val symbol: String = ""
    val nameEn: String = ""
}
