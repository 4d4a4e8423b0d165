/*
 * Account and ticker with two nullable passwords, password and surePassword.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class ResetPwdVo(
    var account: String,
    var password: String?,
    var surePassword: String?,
    var ticker: String
)
