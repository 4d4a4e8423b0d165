/*
 * state is an Int, unlike BaseResponse's string code, and defaults to 0.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Answer of placing a C2C order: data the trade number; state 41 means the identity is not verified yet.
 */
@Keep
class C2COrderId {
    val state: Int = 0
    val data: String = ""
}
