/*
 * Amount and followUserId strings with an integer followStatus, all settable.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class FollowOrderDtoNew(
    var amount: String,
    var followUserId: String,
    var followStatus: Int
)
