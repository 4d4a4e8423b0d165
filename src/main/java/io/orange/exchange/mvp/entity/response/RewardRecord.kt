/*
 * Holds one reward row's content, status and time as plain strings.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A card-activity reward record.
 */
@Keep
class RewardRecord {
    val content: String = ""
    val status: String = ""
    val time: String = ""
}
