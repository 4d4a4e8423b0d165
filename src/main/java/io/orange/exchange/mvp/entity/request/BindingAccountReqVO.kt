/*
 * An account with email and phone codes; only areaCode may be null.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class BindingAccountReqVO(
    var account: String,
    var areaCode: String?,
    var emailCode: String,
    var phoneCode: String,
    var accountType: String
)
