/*
 * Holds one power record's type, amount and start time. Only the amount may be null.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A computing-power record.
 */
@Keep
class PowerRecord {
    val type: String = ""
    val amount: String? = null
    val startTime: String = ""
}
