/*
 * One sign string, empty when the answer omits it.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Proof that the old phone was checked, sent along when binding a new one.
 */
@Keep
class CheckPhoneSign {
    val sign: String = ""
}
