/*
 * Integer type plus broker, account, password, userType and code strings, all non-null.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class FollowRegisterDto(
    var type: Int,
    var brokerId: String,
    var account: String,
    var password: String,
    var userType: String,
    var code: String
)
