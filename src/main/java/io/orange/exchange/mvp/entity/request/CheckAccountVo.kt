/*
 * An account, its type and a code, all non-null and reassignable.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class CheckAccountVo(
    var accountType: String,
    var code: String,
    var account: String
)
