/*
 * Login fields; password and uniqueId are the only nullable ones of the six.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class LoginBean(
    var account: String,
    var password: String?,
    var uniqueId: String?,
    var model: String,
    var verifyCode: String,
    var accountType: String
)
