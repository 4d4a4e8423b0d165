/*
 * Both the message and its profit part are plain strings that start empty, and nothing here splits
 * one from the other.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A recent copy-trading profit notice; pnlStr is the profit part of the message.
 */
@Keep
class FollowNoticesNew {
    val message: String = ""
    val pnlStr: String = ""
}
