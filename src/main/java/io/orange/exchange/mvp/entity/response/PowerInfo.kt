/*
 * Holds the power amount as text, and the amount may be null.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * The user's computing power.
 */
@Keep
class PowerInfo {
    val amount: String? = null
}
