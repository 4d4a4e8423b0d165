/*
 * Card number, name and type as three non-null, mutable strings.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class FaceIdVo(
    var cardNum: String,
    var name: String,
    var type: String
)
