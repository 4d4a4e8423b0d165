/*
 * Two nullable trade passwords with a type and a phoneCode.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class SetTransPwdvo(
    var transPwd: String?,
    var confirmTransPwd: String?,
    var type: String,
    var phoneCode: String
)
