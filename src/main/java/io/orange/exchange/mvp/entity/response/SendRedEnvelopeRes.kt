/*
 * Holds a sent packet's display data. Only link is nullable, and the rest start as empty strings.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A sent red packet: sender, note, cover and link.
 */
@Keep
class SendRedEnvelopeRes {
    val nickName: String = ""
    val icon: String = ""
    val note: String = ""
    val cover: String = ""
    val link: String? = null
}
