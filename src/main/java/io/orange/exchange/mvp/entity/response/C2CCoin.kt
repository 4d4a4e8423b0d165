/*
 * Currency id and symbol, both empty strings until parsed values arrive.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A coin traded in C2C.
 */
@Keep
class C2CCoin {
    val currencyId: String = ""
    val symbol: String = ""
}
