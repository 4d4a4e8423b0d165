/*
 * Same fields as BindingGoogleReqVO: googleCode, code and accountType.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class closeGoogleReqV(
    var googleCode: String,
    var code: String,
    var accountType: String
)
