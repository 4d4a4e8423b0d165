/*
 * Account, two nullable passwords, imageCode with imageId, verifyCode, inventCode, source and
 * areaCode, the rest non-null.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class RegistBean(
    var account: String,
    var password: String?,
    var checkPassword: String?,
    var imageCode: String,
    var verifyCode: String,
    var inventCode: String,
    var source: String,
    var imageId: String,
    var areaCode: String
)
