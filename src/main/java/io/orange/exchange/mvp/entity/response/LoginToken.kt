/*
 * Holds only the user id returned by the copy-trading login, an empty string until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Answer of logging in to the copy-trading service.
 */
@Keep
class LoginToken {
    val userId: String = ""
}
