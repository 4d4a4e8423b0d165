/*
 * Pairs a socket channel name with its pushed adverts. ticker may be null.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * OTC adverts pushed over the socket for a channel.
 */
@Keep
class OtcOrderlistSub {
    val channel: String = ""
    val ticker: List<OtcTransOrder>? = null
}
