/*
 * Holds only the user id returned on registration, an empty string until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Answer of registering with the copy-trading service.
 */
@Keep
class FollowRegister {
    val userId: String = ""
}
