package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Answer of placing a C2C order: state 41 is success, data the trade number.
 */
@Keep
class C2COrderId {
    val state: Int = 0
    val data: String = ""
}
