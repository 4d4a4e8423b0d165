/*
 * Fields start as an empty string and 0 until the parsed body sets them.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A copy-trading account of the user.
 */
@Keep
class AccountInfo {
    val accountId: String = ""
    val accountTransType: Int = 0
}
