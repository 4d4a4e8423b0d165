/*
 * Pairs the session token with the user id, both empty strings until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Answer of logging in: the session token and user id.
 */
@Keep
class LoginVo {
    val userId: String = ""
    val token: String = ""
}
