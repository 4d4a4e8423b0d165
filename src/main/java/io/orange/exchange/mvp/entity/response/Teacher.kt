package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A teacher (older API).
 */
@Keep
class Teacher {
    val accountId: String = ""
}
