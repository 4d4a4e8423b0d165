/*
 * Nine strings for sending a code; account and areaCode may be null, the others may not.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class SendVerifyCode(
    var account: String?,
    var type: String,
    var imageCode: String,
    var imageId: String,
    var areaCode: String?,
    var mobile: String,
    var email: String,
    var userId: String,
    var sendType: String
)
