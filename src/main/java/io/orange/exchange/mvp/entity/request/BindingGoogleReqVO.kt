/*
 * Three non-null strings, googleCode, code and accountType, all settable.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class BindingGoogleReqVO(
    var googleCode: String,
    var code: String,
    var accountType: String
)
