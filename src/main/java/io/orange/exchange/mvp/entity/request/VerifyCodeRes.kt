/*
 * Data class of one ticker; equals, hashCode and copy all follow that value.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
data class VerifyCodeRes(
    val ticker: String
)
