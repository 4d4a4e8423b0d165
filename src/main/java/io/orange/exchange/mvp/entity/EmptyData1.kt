/*
 * Fields start empty or null, so an omitted code, message or data keeps that value.
 */
package io.orange.exchange.mvp.entity

import androidx.annotation.Keep

/**
 * Envelope of an answer whose data is usually empty: code "0" is success, message the server text.
 */
@Keep
class EmptyData1<T> {
    var code: String = ""
    var message: String = ""
    var data: T? = null
}
