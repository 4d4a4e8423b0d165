/*
 * Holds the new phone, its code and area code, the account type and a sign.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class BindNewPhoneVo(
    var newPhone: String,
    var accountType: String,
    var checkPhoneSign: String,
    var newPhoneCode: String,
    var areaCode: String
)
