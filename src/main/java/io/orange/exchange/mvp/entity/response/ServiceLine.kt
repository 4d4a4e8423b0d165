package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A server line row: name, host, measured delay and whether it is chosen.
 */
@Keep
class ServiceLine(
    val serviceName: String = "",
    val serviceHost: String = "",
    val serviceDelayMillisecond: String = "",
    val isChecked: Boolean? = null
)
