/*
 * Account, clientId, clientSecret, grantType, code and a nullable password, all settable strings.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class LoginTokenDto(
    var account: String,
    var clientId: String,
    var clientSecret: String,
    var grantType: String,
    var password: String?,
    var code: String
)
