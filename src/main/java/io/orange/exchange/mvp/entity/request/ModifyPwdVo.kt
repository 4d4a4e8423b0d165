/*
 * The old password plus the new one twice; all three may be null.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class ModifyPwdVo(
    var newPassword: String?,
    var newPasswordAgain: String?,
    var oldPassword: String?
)
