/*
 * All parameters have defaults, giving a no-argument constructor; msg simply returns message.
 */
package io.orange.exchange.mvp.entity

import androidx.annotation.Keep

/**
 * Payload of an answer that carries no data: the code, state and message of the envelope.
 */
@Keep
class EmptyData(val code: Int = 0, val state: String = "", val message: String = "") {
    val msg: String?
        get() = message
}
