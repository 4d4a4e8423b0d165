package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A server line: its host and the version of the line list.
 */
@Keep
class ServiceHost(
    val serviceHost: String = "",
    val serviceHostVersionCode: Int? = null
)
