/*
 * Account, accountType and verifyCode as three non-null, settable strings.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class checkCodeReqVO(
    var account: String,
    var accountType: String,
    var verifyCode: String
)
