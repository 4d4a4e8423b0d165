package io.orange.exchange.mvp.entity

import androidx.annotation.Keep

/**
 * Envelope of every API answer: code "0" is success, message the server text, data the payload.
 * Gson fills it field by field, so a body without a code leaves code null at run time, which
 * GlobalHttpHandlerImpl's `code?.toInt()` takes as "no code".
 */
@Keep
class BaseResponse<T>(
    var code: String,
    var message: String,
    val state: String?,
    val data: T?
)
